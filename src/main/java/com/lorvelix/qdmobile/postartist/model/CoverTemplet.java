package com.lorvelix.qdmobile.postartist.model;

import java.util.List;

/**
 * One page of templates from the template list endpoint.
 */
public class CoverTemplet {

    public List<TempletDetail> list;

    @Override
    public String toString() {
        return "CoverTemplet{list=" + list + '}';
    }
}
