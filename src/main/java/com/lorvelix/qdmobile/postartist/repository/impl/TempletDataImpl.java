/*
 * Loads the detail of a single template by id. A Retrofit service is created in the constructor
 * with the base URL and shared public headers. getTempletData issues one GET with the id as a
 * query parameter, maps the HttpResult through HttpResultFunc, and passes the observable and the
 * subscriber to the inherited toSubscribe.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.ITempletDataSource;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;

/**
 * 模板数据源实现层
 */
public final class TempletDataImpl extends BaseDataSourceImpl implements ITempletDataSource {
    private final static String TAG = "TempletDataImpl";
    private APIService mApiService;

    public TempletDataImpl() {
        mApiService = RESTUtility.createService(Constants.getBaseUrl(),
                APIService.class, getCommonPublicHeaders());
    }

    @Override
    public void getTempletData(Subscriber<TempletDetail> subscriber, String id) {
        // The id is passed through unchanged, so an id of "42" becomes templateDetail?id=42;
        // Retrofit drops a @Query parameter whose value is null.
        Observable<TempletDetail> dataObservable = mApiService.getTempletData(id)
                .map(new HttpResultFunc<TempletDetail>());
        toSubscribe(dataObservable, subscriber);
    }

    interface APIService {
        @GET("api/members/resource/templateDetail")
        Observable<HttpResult<TempletDetail>> getTempletData(@Query("id") String id);
    }
}
