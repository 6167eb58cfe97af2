/*
 * Reports a StatInfo record to the server. The record is serialized with Gson into a JSON request
 * body and posted through a Retrofit service built in the constructor with the shared public
 * headers. The reply's HttpResult is mapped through HttpResultFunc before the observable and
 * subscriber go to the inherited toSubscribe.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.StatInfo;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.IStatDataSource;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.Subscriber;

public class StatDataSourceImpl extends BaseDataSourceImpl implements IStatDataSource{

    private APIService mAPIService;

    public StatDataSourceImpl(){
        mAPIService = RESTUtility.createService(Constants.getBaseUrl(), APIService.class, getCommonPublicHeaders());
    }

    @Override
    public void doStatResouce(Subscriber<StatInfo> subscriber, StatInfo info) {
        String json  = new Gson().toJson(info);
        // The body is sent with media type application/json; with its default settings Gson writes
        // the object's fields and leaves out null ones.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),json);
        Observable<StatInfo> infoObservable = mAPIService.getAppInfo(body)
                .map(new HttpResultFunc<StatInfo>());
        toSubscribe(infoObservable, subscriber);
    }

    interface APIService{
        /**
         * The leading slash makes Retrofit resolve this path from the host root, so any path
         * segment in the base URL is not kept.
         */
        @POST("/api/members/user/stat")
        Observable<HttpResult<StatInfo>> getAppInfo(@Body RequestBody infoBody);
    }
}
