/*
 * Serves three paged resource lists: fonts, bubbles and static fonts. Each method builds a query
 * map from the non-empty filters, calls its GET endpoint, maps the HttpResult wrapper to the list
 * type, and hands the Observable to toSubscribe for io-thread work and main-thread delivery. All
 * three share one Retrofit client, built with the common headers in the constructor.
 * getFontFamilys has no category filter; the other two insert category_id between page and name.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.ListFontStatic;
import com.lorvelix.qdmobile.postartist.model.ListResourceBubble;
import com.lorvelix.qdmobile.postartist.model.ListResourceFont;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.IFontDataSource;

import java.util.LinkedHashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;
import rx.Subscriber;

public final class FontDataSourceImpl extends BaseDataSourceImpl implements IFontDataSource {

    private static final String TAG = "FontDataSourceImpl";
    private APIService mApiService;

    public FontDataSourceImpl() {
        mApiService = RESTUtility.createService(Constants.getBaseUrl(), APIService.class, getCommonPublicHeaders());
    }

    @Override
    public void getFontFamilys(Subscriber<ListResourceFont> subscriber, String page, String name, String limit) {
        // Null or empty strings are skipped, so page "1", name "" and limit "20" give
        // page=1&limit=20.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(page)) {
            params.put("page", page);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(limit)) {
            params.put("limit", limit);
        }
        // The map turns HttpResult<ListResourceFont> into ListResourceFont, which the subscriber
        // receives.
        Observable<ListResourceFont> observable = mApiService.getResourceFonts(params).map(new HttpResultFunc<ListResourceFont>());
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getFontBubbles(Subscriber<ListResourceBubble> subscriber, String page, String category_id, String name, String limit) {
        // The insertion order gives page, category_id, name, limit; for example, page "2" and
        // category "7" with the others empty send page=2&category_id=7.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(page)) {
            params.put("page", page);
        }
        if (!TextUtils.isEmpty(category_id)) {
            params.put("category_id", category_id);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(limit)) {
            params.put("limit", limit);
        }
        Observable<ListResourceBubble> observable = mApiService.getResourceBubbles(params).map(new HttpResultFunc<ListResourceBubble>());
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getStaticFontFamilys(Subscriber<ListFontStatic> subscriber, String page, String category_id, String name, String limit) {
        // Uses the same parameter rules as getFontBubbles; only the endpoint and result type
        // differ.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        if (!TextUtils.isEmpty(page)) {
            params.put("page", page);
        }
        if (!TextUtils.isEmpty(category_id)) {
            params.put("category_id", category_id);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(limit)) {
            params.put("limit", limit);
        }
        Observable<ListFontStatic> observable = mApiService.getFontStatics(params).map(new HttpResultFunc<ListFontStatic>());
        toSubscribe(observable, subscriber);
    }

    interface APIService {
        @GET("api/members/resource/font?")
        Observable<HttpResult<ListResourceFont>> getResourceFonts(@QueryMap LinkedHashMap<String, String> params);

        /**
         * Only this path starts with a slash, so Retrofit resolves it from the host root instead
         * of relative to the base URL's path; the two agree only when the base URL has no path.
         */
        @GET("/api/members/resource/bubble?")
        Observable<HttpResult<ListResourceBubble>> getResourceBubbles(@QueryMap LinkedHashMap<String, String> params);

        @GET("api/members/resource/fontStatic?")
        Observable<HttpResult<ListFontStatic>> getFontStatics(@QueryMap LinkedHashMap<String, String> params);
    }
}
