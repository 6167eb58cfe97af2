/*
 * Declares an advice call whose string result is pushed to an Rx subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository;

import rx.Subscriber;

public interface IAdviceSource {
    void doAdvice(Subscriber<String> subscriber, final String params);
}
