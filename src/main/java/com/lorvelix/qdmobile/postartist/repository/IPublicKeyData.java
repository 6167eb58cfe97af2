/*
 * Data-source contract that delivers the public key to a given RxJava subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository;

import com.lorvelix.qdmobile.postartist.model.PublicKey;

import rx.Subscriber;

public interface IPublicKeyData {
    void getPublicKey(Subscriber<PublicKey> subscriber);
}
