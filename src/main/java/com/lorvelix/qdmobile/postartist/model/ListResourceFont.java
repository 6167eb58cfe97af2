package com.lorvelix.qdmobile.postartist.model;

import java.util.List;

/**
 * The font families from the font endpoint.
 */
public class ListResourceFont {

    public List<ResourceFont> fontFamilys;

    @Override
    public String toString() {
        return "ListResourceFont{fontFamilys=" + fontFamilys + '}';
    }
}
