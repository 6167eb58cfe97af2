/*
 * Fetches paster data from the server for a subscriber. The constructor builds a Retrofit service
 * against the configured base URL with the shared public headers. getPasterData turns its optional
 * string filters into a query map and calls the GET endpoint. It then maps each HttpResult through
 * HttpResultFunc and hands the resulting observable, with the subscriber, to the inherited
 * toSubscribe.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.Paster;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.IPasterDataSource;

import java.util.LinkedHashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;
import rx.Subscriber;

/**
 * 贴纸数据源实现层
 */
public final class PasterDataImpl extends BaseDataSourceImpl implements IPasterDataSource {
    private final static String TAG = "PasterDataImpl";
    private APIService mApiService;

    public PasterDataImpl() {
        mApiService = RESTUtility.createService(Constants.getBaseUrl(),
                APIService.class, getCommonPublicHeaders());
    }

    @Override
    public void getPasterData(Subscriber<Paster> subscriber,String parent_id,String sub_id,String page, String limit,String is_recommend) {
        // A LinkedHashMap keeps insertion order, so parameters go out as parent_id, sub_id, page,
        // limit, is_recommend. Null or empty values are left out, so parent_id "3" and page "1"
        // with the rest empty yield ?parent_id=3&page=1.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(parent_id)){
            map.put("parent_id",parent_id);
        }
        if (!TextUtils.isEmpty(sub_id)){
            map.put("sub_id",sub_id);
        }
        if (!TextUtils.isEmpty(page)) {
            map.put("page", page);
        }
        if (!TextUtils.isEmpty(limit)) {
            map.put("limit", limit);
        }
        if (!TextUtils.isEmpty(is_recommend)) {
            map.put("is_recommend", is_recommend);
        }
        Observable<Paster> dataObservable = mApiService.getCoverData(map)
                .map(new HttpResultFunc<Paster>());
        toSubscribe(dataObservable, subscriber);
    }

    interface APIService {
        @GET("api/members/resource/paster?")
        Observable<HttpResult<Paster>> getCoverData(@QueryMap LinkedHashMap<String, String> map);
    }
}
