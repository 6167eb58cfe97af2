/*
 * Declares a paged fetch of paster data by id, category and name, delivered to a subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository;

import com.lorvelix.qdmobile.postartist.model.Paster;

import rx.Subscriber;

public interface IPasterDataSource {
    void getPasterData(Subscriber<Paster> subscriber, String id, String page, String category_id, String name, String limit);
}
