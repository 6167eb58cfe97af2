/*
 * Reports contributed material to the server. doContributeResouce puts the resource id and the
 * uploaded file's URL into one JSON body and posts it through a Retrofit service built once in the
 * constructor. The HttpResult<String> reply is mapped to its String, and toSubscribe joins the
 * stream to the caller's subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.IContributeSource;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.Subscriber;

/**
 * Reports contributed material as {"resource_id": id, "down_url": url of the uploaded file} in a
 * JSON POST.
 */
public class ContributeSourceImpl extends BaseDataSourceImpl implements IContributeSource {

    private APIService mAPIService;

    public ContributeSourceImpl() {
        mAPIService = RESTUtility.createService(Constants.getBaseUrl(), APIService.class, getCommonPublicHeaders());
    }

    @Override
    public void doContributeResouce(Subscriber<String> subscriber, final String resourceId, final String params) {
        JSONObject o = new JSONObject();
        try {
            o.put("resource_id", resourceId);
            o.put("down_url", params);
        } catch (JSONException e) {
            // If either put fails, the exception is only printed and the request still goes out
            // with the fields set so far.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), o.toString());
        // Nothing is sent until toSubscribe subscribes this Observable.
        Observable<String> observable = mAPIService.doContribute(body)
                .map(new HttpResultFunc<String>());
        toSubscribe(observable, subscriber);
    }

    interface APIService {
        @POST("api/members/resource/contribute")
        Observable<HttpResult<String>> doContribute(@Body RequestBody body);
    }
}
