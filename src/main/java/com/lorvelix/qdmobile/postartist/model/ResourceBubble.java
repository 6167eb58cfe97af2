/*
 * Serializable bubble resource whose image URL is mResUrl; being Serializable lets it sit inside
 * BubbleImg when a TxtElement is parcelled.
 */
package com.lorvelix.qdmobile.postartist.model;

import java.io.Serializable;

/**
 * A text bubble; mResUrl is its image.
 */
public class ResourceBubble implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mResUrl;

    public ResourceBubble() {
    }

    @Override
    public String toString() {
        return "ResourceBubble{mResUrl='" + mResUrl + "'}";
    }
}
