package com.lorvelix.qdmobile.postartist.model;

import java.util.List;

/**
 * One page of frames from the border endpoint.
 */
public class ListResourceBorder {

    public List<ResourceBorder> resourceBorders;

    @Override
    public String toString() {
        return "ListResourceBorder{resourceBorders=" + resourceBorders + '}';
    }
}
