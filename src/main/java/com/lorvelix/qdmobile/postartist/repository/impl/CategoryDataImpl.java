/*
 * Fetches the resource category list for a given type through a GET whose last path segment is
 * that type, then delivers the list to the subscriber on the main thread through the base class.
 * The Retrofit client with common headers is created once per instance.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.ICategoryDataSource;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;
import rx.Subscriber;

public final class CategoryDataImpl extends BaseDataSourceImpl implements ICategoryDataSource {

    private static final String TAG = "CategoryDataImpl";
    private APIService mApiService;

    public CategoryDataImpl() {
        mApiService = RESTUtility.createService(Constants.getBaseUrl(),
                APIService.class, getCommonPublicHeaders());
    }

    @Override
    public void getCategoryData(Subscriber<List<ResourceCategory>> subscriber, String type) {
        CommonLogger.d(TAG, "getCategoryData >>> ");
        // The type goes into the URL path, not the query; for example, type "font" requests
        // api/members/resource/category/font.
        Observable<List<ResourceCategory>> observable = mApiService.getCategoryData(type)
                .map(new HttpResultFunc<List<ResourceCategory>>());
        toSubscribe(observable, subscriber);
    }

    interface APIService {
        @GET("api/members/resource/category/{type}")
        Observable<HttpResult<List<ResourceCategory>>> getCategoryData(@Path("type") String type);
    }
}
