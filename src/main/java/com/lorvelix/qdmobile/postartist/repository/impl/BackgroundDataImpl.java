/*
 * Loads a page of background resources by GET and delivers the parsed Background to a subscriber
 * through the base class's threading. Only non-empty string filters are sent, and select_id is
 * sent only when it is non-zero, so any omitted filter is left to the server's default. The
 * Retrofit client with common headers is built once per instance and reused for every call.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.Background;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.IBackgroundDataSource;

import java.util.LinkedHashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;
import rx.Subscriber;

public final class BackgroundDataImpl extends BaseDataSourceImpl implements IBackgroundDataSource {

    private static final String TAG = "BackgroundDataImpl";
    private APIService mApiService;

    public BackgroundDataImpl() {
        mApiService = RESTUtility.createService(Constants.getBaseUrl(),
                APIService.class, getCommonPublicHeaders());
    }

    @Override
    public void getBackgroundData(Subscriber<Background> subscriber
            , String category_id
            , String ratio
            , String page
            , String limit
            , int select_id) {

        // LinkedHashMap keeps insertion order, so the query lists keys as they are added below;
        // for example, category "3", page "1" and empty ratio and limit give category_id=3&page=1.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // TextUtils.isEmpty treats both null and "" as empty, so either one drops the filter.
        if (!TextUtils.isEmpty(category_id)) {
            params.put("category_id", category_id);
        }
        if (!TextUtils.isEmpty(ratio)) {
            params.put("ratio", ratio);
        }
        if (!TextUtils.isEmpty(page)) {
            params.put("page", page);
        }
        if (!TextUtils.isEmpty(limit)) {
            params.put("limit", limit);
        }
        // Zero means no selection: select_id 12 adds sele_bgid=12, while 0 adds nothing. The query
        // key differs from the parameter name.
        if (select_id!=0) {
            params.put("sele_bgid", String.valueOf(select_id));
        }
        // HttpResultFunc maps HttpResult<Background> to Background, so the subscriber receives the
        // payload type.
        Observable<Background> observable = mApiService.getBackgroundData(params)
                .map(new HttpResultFunc<Background>());
        toSubscribe(observable, subscriber);
    }

    interface APIService {
        /**
         * Each map entry is appended as a query parameter; this path has no leading slash, so it
         * resolves relative to the base URL.
         */
        @GET("api/members/resource/background?")
        Observable<HttpResult<Background>> getBackgroundData(@QueryMap LinkedHashMap<String, String> params);
    }

}
