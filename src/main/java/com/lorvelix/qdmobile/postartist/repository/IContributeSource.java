/*
 * Declares a contribution call for one resource whose string result goes to a subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository;

import rx.Subscriber;

public interface IContributeSource {
    void doContributeResouce(Subscriber<String> subscriber, final String resourceId, final String params);
}
