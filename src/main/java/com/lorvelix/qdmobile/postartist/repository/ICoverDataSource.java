/*
 * Declares a paged fetch of cover templates, filtered by counts, ratio and template id, with the
 * result delivered to a subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository;

import com.lorvelix.qdmobile.postartist.model.CoverTemplet;

import rx.Subscriber;

public interface ICoverDataSource {
    /**
     * In the shown implementation, id is sent as category_id and empty filters are omitted.
     */
    void getCoverData(Subscriber<CoverTemplet> subscriber,
                      String id,
                      String screen_ratio,
                      String videoNum,
                      String wordNum,
                      String picNum,
                      String temp_id,
                      String page,
                      String limit);
}
