/*
 * Fetches a page of border resources. It logs the call, builds query parameters from the non-empty
 * filters, requests them by GET, and delivers the parsed ListResourceBorder through the base
 * class's io and main-thread scheduling. The Retrofit client with shared headers is created once
 * per instance.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.ListResourceBorder;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.IFrameDataSource;

import java.util.LinkedHashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;
import rx.Subscriber;

public final class FrameDataSourceImpl extends BaseDataSourceImpl implements IFrameDataSource {

    private static final String TAG = "FrameDataSourceImpl";
    private APIService mApiService;

    public FrameDataSourceImpl() {
        mApiService = RESTUtility.createService(Constants.getBaseUrl(), APIService.class, getCommonPublicHeaders());
    }

    @Override
    public void getResourceBorder(Subscriber<ListResourceBorder> subscriber, String page, String category_id, String name, String limit) {
        CommonLogger.d(TAG, "getResourceBorder >>> ");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Unlike the font sources, category_id is added before page, so page "2" with category "5"
        // gives category_id=5&page=2.
        if (!TextUtils.isEmpty(category_id)) {
            params.put("category_id", category_id);
        }
        if (!TextUtils.isEmpty(page)) {
            params.put("page", page);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(limit)) {
            params.put("limit", limit);
        }
        // Maps HttpResult<ListResourceBorder> to the bare payload that the subscriber receives.
        Observable<ListResourceBorder> observable = mApiService.getResourceBorder(params)
                .map(new HttpResultFunc<ListResourceBorder>());
        toSubscribe(observable, subscriber);
    }

    interface APIService {
        /**
         * Without a leading slash, this path resolves relative to the base URL's path.
         */
        @GET("api/members/resource/border?")
        Observable<HttpResult<ListResourceBorder>> getResourceBorder(@QueryMap LinkedHashMap<String, String> params);
    }
}
