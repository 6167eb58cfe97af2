package com.lorvelix.qdmobile.postartist.model;

import java.io.Serializable;

/**
 * A colour filter: id names its lookup table (filter/&lt;id&gt;.png); a null id is the original
 * image.
 */
public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;

    public Filter() {
    }

    public Filter(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "Filter{id='" + id + "', name='" + name + "'}";
    }
}
