/*
 * Declares a call that reports a StatInfo and gets a StatInfo back through a subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository;

import com.lorvelix.qdmobile.postartist.model.StatInfo;

import rx.Subscriber;

public interface IStatDataSource {
    void doStatResouce(Subscriber<StatInfo> subscriber,StatInfo info);
}
