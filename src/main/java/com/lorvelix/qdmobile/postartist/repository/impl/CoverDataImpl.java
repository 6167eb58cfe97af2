/*
 * Loads a page of cover templates by GET, turning the caller's filter strings into query
 * parameters, and delivers the parsed CoverTemplet to a subscriber on the main thread. Empty
 * filters are omitted, and screen_ratio is sent only when it parses to a positive integer. Several
 * inputs go out under different query keys than their parameter names.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.CoverTemplet;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.ICoverDataSource;

import java.util.LinkedHashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;
import rx.Subscriber;

public final class CoverDataImpl extends BaseDataSourceImpl implements ICoverDataSource {

    private static final String TAG = "CoverDataImpl";
    private APIService mApiService;

    public CoverDataImpl() {
        mApiService = RESTUtility.createService(Constants.getBaseUrl(),
                APIService.class, getCommonPublicHeaders());
    }

    @Override
    public void getCoverData(Subscriber<CoverTemplet> subscriber,
                             String id,
                             String screen_ratio,
                             String videoNum,
                             String wordNum,
                             String picNum,
                             String temp_id,
                             String page,
                             String limit) {

        // Insertion order sets the query order: category_id, screen_ratio, picture_num, video_num,
        // word_num, page, limit, temp_id.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // The id parameter is sent as category_id.
        if (!TextUtils.isEmpty(id)) {
            params.put("category_id", id);
        }
        if (!TextUtils.isEmpty(screen_ratio)) {
            // screen_ratio must be an integer string here. "2" is sent, "0" and "-1" are dropped,
            // and a value such as "16:9" throws NumberFormatException on the calling thread before
            // any request is made.
            if (Integer.valueOf(screen_ratio) > 0)
                params.put("screen_ratio", screen_ratio);
        }
        // picNum, videoNum and wordNum go out as picture_num, video_num and word_num.
        if (!TextUtils.isEmpty(picNum)) {
            params.put("picture_num", picNum);
        }
        if (!TextUtils.isEmpty(videoNum)) {
            params.put("video_num", videoNum);
        }
        if (!TextUtils.isEmpty(wordNum)) {
            params.put("word_num", wordNum);
        }
        if (!TextUtils.isEmpty(page)) {
            params.put("page", page);
        }
        if (!TextUtils.isEmpty(limit)) {
            params.put("limit", limit);
        }
        if (!TextUtils.isEmpty(temp_id)) {
            params.put("temp_id", temp_id);
        }

        // Nothing is sent until toSubscribe subscribes; the subscriber then gets the unwrapped
        // CoverTemplet.
        Observable<CoverTemplet> observable = mApiService.getCoverData(params)
                .map(new HttpResultFunc<CoverTemplet>());
        toSubscribe(observable, subscriber);
    }

    interface APIService {
        @GET("api/members/resource/templateList?")
        Observable<HttpResult<CoverTemplet>> getCoverData(@QueryMap LinkedHashMap<String, String> params);
    }
}
