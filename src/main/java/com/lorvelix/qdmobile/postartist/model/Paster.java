package com.lorvelix.qdmobile.postartist.model;

import java.util.List;

/**
 * One page of stickers from the paster endpoint.
 */
public class Paster {

    public List<PasterDetail> list;

    @Override
    public String toString() {
        return "Paster{list=" + list + '}';
    }
}
