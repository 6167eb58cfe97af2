package com.lorvelix.qdmobile.postartist.model;

import java.util.List;

/**
 * One page of backgrounds from the background endpoint.
 */
public class Background {

    public List<BackgroundDetail> list;

    @Override
    public String toString() {
        return "Background{list=" + list + '}';
    }
}
