/*
 * Plain wrapper around the list of bubbles from the bubble endpoint; toString prints every item in
 * the list.
 */
package com.lorvelix.qdmobile.postartist.model;

import java.util.List;

/**
 * The bubbles from the bubble endpoint.
 */
public class ListResourceBubble {

    public List<ResourceBubble> resourceBubbles;

    @Override
    public String toString() {
        return "ListResourceBubble{resourceBubbles=" + resourceBubbles + '}';
    }
}
