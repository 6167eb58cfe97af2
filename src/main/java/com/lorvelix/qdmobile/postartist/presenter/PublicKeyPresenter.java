/*
 * Fetches the public key through the data layer and stores it in the shared key cache.
 * getPublicKey wraps a listener in a SimpleSubscriber and hands it to the PublicKeyDataImpl made
 * in the constructor. When a result arrives, a non-empty key goes into the KeyCache singleton. A
 * null result or an empty key leaves the cache as it was, and so does an error.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import android.text.TextUtils;

import com.lorvelix.qdmobile.postartist.model.PublicKey;
import com.lorvelix.qdmobile.postartist.repository.IPublicKeyData;
import com.lorvelix.qdmobile.postartist.repository.impl.KeyCache;
import com.lorvelix.qdmobile.postartist.repository.impl.PublicKeyDataImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;

public final class PublicKeyPresenter implements IPublicKey {
    private static final String TAG = PublicKeyPresenter.class.getSimpleName();

    private IPublicKeyData publicKeyData;

    public PublicKeyPresenter() {
        publicKeyData = new PublicKeyDataImpl();
    }

    @Override
    public void getPublicKey() {
        SimpleSubscriber<PublicKey> simpleSubscriber = new SimpleSubscriber<>(new SubscriberOnNextListener<PublicKey>() {
            @Override
            public void onNext(PublicKey key) {
                // Cache the key only when the server returned a non-empty one
                if (key != null && !TextUtils.isEmpty(key.key)) {
                    KeyCache.getInstance().putKey(key.key);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        publicKeyData.getPublicKey(simpleSubscriber);
    }
}
