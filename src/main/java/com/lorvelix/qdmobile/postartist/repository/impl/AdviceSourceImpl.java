/*
 * Sends feedback to the server. doAdvice wraps the text in a JSON body and posts it through a
 * Retrofit service built once in the constructor. It maps the HttpResult<String> reply down to its
 * String, and toSubscribe then joins that stream to the caller's subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.IAdviceSource;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends the user's feedback text as {"content": text} in a JSON POST.
 */
public class AdviceSourceImpl extends BaseDataSourceImpl implements IAdviceSource {

    private APIService mAPIService;

    public AdviceSourceImpl() {
        // The service is built with the common public headers of the base class, against the
        // configured base URL.
        mAPIService = RESTUtility.createService(Constants.getBaseUrl(), APIService.class, getCommonPublicHeaders());
    }

    @Override
    public void doAdvice(Subscriber<String> subscriber, final String params) {
        JSONObject o = new JSONObject();
        try {
            o.put("content", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), o.toString());
        // Only the Observable is built here; toSubscribe is what runs it and delivers the result
        // or error to subscriber.
        Observable<String> observable = mAPIService.doAdvice(body)
                .map(new HttpResultFunc<String>());
        toSubscribe(observable, subscriber);
    }

    interface APIService {
        @POST("api/members/user/advice")
        Observable<HttpResult<String>> doAdvice(@Body RequestBody body);
    }
}
