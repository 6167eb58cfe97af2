/*
 * Fetches app version info by POSTing a small JSON body that names app 1001, then hands the result
 * to the caller's subscriber. The constructor builds the Retrofit client once, using the shared
 * device headers. getAppInfo builds the body, maps the HttpResult wrapper to an AppInfo, and
 * passes the Observable to the base class for scheduling.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.postartist.configuration.Constants;
import com.lorvelix.qdmobile.postartist.model.AppInfo;
import com.lorvelix.qdmobile.postartist.network.model.HttpResult;
import com.lorvelix.qdmobile.postartist.network.model.HttpResultFunc;
import com.lorvelix.qdmobile.postartist.repository.IAppInfoDataSource;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.Subscriber;

public class AppInfoDataSourceImpl extends BaseDataSourceImpl implements IAppInfoDataSource {
    private APIService mAPIService;

    public AppInfoDataSourceImpl() {
        // The header values are read once here, so every request made by this instance carries the
        // device values from construction time.
        mAPIService = RESTUtility.createService(Constants.getBaseUrl(), APIService.class, getCommonPublicHeaders());
    }

    @Override
    public void getAppInfo(Subscriber<AppInfo> subscriber) {
        JSONObject o = new JSONObject();
        // org.json put only throws for a null key, so this catch is not expected to run; if it
        // did, the body would be an empty object.
        try {
            o.put("app_id", "1001");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent as {"app_id":"1001"} with a JSON media type.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), o.toString().getBytes());
        Observable<AppInfo> observable = mAPIService.getAppInfo(requestBody)
                .map(new HttpResultFunc<AppInfo>());
        // No request is made until toSubscribe subscribes; the request then runs on the io
        // scheduler and the result arrives on the main thread.
        toSubscribe(observable, subscriber);
    }

    /**
     * Retrofit generates the client from this interface; the leading slash makes Retrofit resolve
     * the path from the host root, not relative to the base URL's path.
     */
    interface APIService {
        @POST("/api/members/app/version")
        Observable<HttpResult<AppInfo>> getAppInfo(@Body RequestBody requestBody);
    }
}
