/*
 * Declares a fetch of the resource categories for one type, which are delivered to a subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository;

import com.lorvelix.qdmobile.postartist.model.ResourceCategory;

import java.util.List;

import rx.Subscriber;

public interface ICategoryDataSource {
    void getCategoryData(Subscriber<List<ResourceCategory>> subscriber, String type);
}
