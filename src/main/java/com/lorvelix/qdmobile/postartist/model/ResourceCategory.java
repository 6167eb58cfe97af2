package com.lorvelix.qdmobile.postartist.model;

import java.util.List;

/**
 * A resource category (template, background, paster or static font) with its sub-categories.
 * Also kept in the local cache, so it must stay a plain object.
 */
public class ResourceCategory {

    public int id;
    public String name;
    public List<ResourceCategory> sub;

    public ResourceCategory() {
    }

    @Override
    public String toString() {
        return "ResourceCategory{id=" + id + ", name='" + name + "', sub=" + sub + '}';
    }
}
