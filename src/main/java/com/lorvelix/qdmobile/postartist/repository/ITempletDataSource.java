/*
 * Declares a fetch of one template's details by id, delivered to a subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository;

import com.lorvelix.qdmobile.postartist.model.TempletDetail;

import rx.Subscriber;

public interface ITempletDataSource {
    void getTempletData(Subscriber<TempletDetail> subscriber, String id);
}
