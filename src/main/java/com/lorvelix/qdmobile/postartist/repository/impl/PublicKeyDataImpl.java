/*
 * Fetches the public key over HTTP with Retrofit and RxJava. The constructor builds a Retrofit
 * service for the configured base URL. getPublicKey calls the GET endpoint and maps the wrapped
 * HttpResult to its PublicKey with HttpResultFunc. It then passes that observable, with the
 * caller's subscriber, to the inherited toSubscribe.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.PublicKey;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.IPublicKeyData;

import retrofit2.http.GET;

import rx.Observable;
import rx.Subscriber;

public final class PublicKeyDataImpl extends BaseDataSourceImpl implements IPublicKeyData {
    private static final String TAG = PublicKeyDataImpl.class.getSimpleName();

    /**
     * Retrofit service interface; the path is relative to the base URL given to createService.
     */
    interface APIService {
        @GET("api/members/app/publicKey")
        Observable<HttpResult<PublicKey>> getPublicKey();
    }

    private APIService mApiService;

    public PublicKeyDataImpl() {
        mApiService = RESTUtility.createService(Constants.getBaseUrl(), APIService.class);
    }

    @Override
    public void getPublicKey(Subscriber<PublicKey> subscriber) {
        Observable<PublicKey> observable = mApiService.getPublicKey()
                .map(new HttpResultFunc<PublicKey>());
        toSubscribe(observable, subscriber);
    }


}
