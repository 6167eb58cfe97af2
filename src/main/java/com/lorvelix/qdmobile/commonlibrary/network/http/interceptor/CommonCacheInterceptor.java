package com.lorvelix.qdmobile.commonlibrary.network.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that lets the disk cache keep GET responses the server sent without cache
 * headers, marked so each use is checked with the server first (max-age=0).
 */
public class CommonCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if ("GET".equals(request.method()) && response.header("Cache-Control") == null) {
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=0")
                    .build();
        }
        return response;
    }
}
