/*
 * Declares a paged fetch of border resources, filtered by category and name, with results sent to
 * a subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository;

import com.lorvelix.qdmobile.postartist.model.ListResourceBorder;

import rx.Subscriber;

public interface IFrameDataSource {
    void getResourceBorder(Subscriber<ListResourceBorder> subscriber,
                           String page, String category_id, String name, String limit);
}
