/*
 * Callback for a delivered item, or for an error given as a numeric code and a message.
 */
package com.lorvelix.qdmobile.postartist.subscriber;

/**
 * 回调监听者
 */
public interface SubscriberOnNextListener<T> {
    void onNext(T t);
    public void onError(int errcode,String msg);
}
