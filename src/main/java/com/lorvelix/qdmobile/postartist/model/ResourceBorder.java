package com.lorvelix.qdmobile.postartist.model;

import java.io.Serializable;

/**
 * A frame drawn around an image or video element; res_url is the frame image.
 */
public class ResourceBorder implements Serializable {

    private static final long serialVersionUID = 1L;

    public String res_url;

    public ResourceBorder() {
    }

    /**
     * Two borders are the same frame when their images are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResourceBorder that = (ResourceBorder) o;
        return res_url == null ? that.res_url == null : res_url.equals(that.res_url);
    }

    @Override
    public int hashCode() {
        return res_url != null ? res_url.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ResourceBorder{res_url='" + res_url + "'}";
    }
}
