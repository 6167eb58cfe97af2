/*
 * Rewrites each outgoing OkHttp request to carry a fixed User-Agent header before passing it down
 * the chain.
 */
package com.lorvelix.qdmobile.commonlibrary.network.http.interceptor;

import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.http.HttpConfiguration;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An interceptor for setting User-Agent Header of request
 *
 */
public class UserAgentInterceptor implements Interceptor {
    /**
     * This default is kept when the constructor receives null or an empty string.
     */
    private String mUserAgent = HttpConfiguration.COMMON_USER_AGENT;

    public UserAgentInterceptor(String userAgent) {
        if (!TextUtils.isEmpty(userAgent)) {
            mUserAgent = userAgent;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        Request newRequest = request;
        // header() replaces any User-Agent already on the request rather than adding a second one.
        // If building fails, the exception is logged and the unmodified request is sent.
        try {
            newRequest = request.newBuilder()
                    .header("User-Agent", mUserAgent).build();
        } catch (Exception e) { // fall back to the original request
            CommonLogger.exception(e);
        }
        response = chain.proceed(newRequest);
        return response;
    }
}
