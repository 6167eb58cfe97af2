/*
 * Serializable holder of a text element's bubble resource, so it can travel inside a parcelled
 * TxtElement and print it.
 */
package com.lorvelix.qdmobile.postartist.model;

import java.io.Serializable;

/**
 * The bubble chosen for a text element.
 */
public class BubbleImg implements Serializable {

    private static final long serialVersionUID = 1L;

    public ResourceBubble android;

    public BubbleImg() {
    }

    @Override
    public String toString() {
        return "BubbleImg{android=" + android + '}';
    }
}
