/*
 * Declares a paged, filtered fetch of background data whose result goes to the subscriber instead
 * of being returned.
 */
package com.lorvelix.qdmobile.postartist.repository;

import com.lorvelix.qdmobile.postartist.model.Background;

import rx.Subscriber;

public interface IBackgroundDataSource {

    /**
     * In the shown implementation, empty strings and a select_id of zero are left out of the
     * query.
     */
    void getBackgroundData(Subscriber<Background> subscriber
            , String category_id
            , String ratio
            , String page
            , String limit
            , int select_id
    );
}
