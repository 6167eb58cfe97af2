package com.lorvelix.qdmobile.postartist.network.model;

import com.lorvelix.qdmobile.commonlibrary.exception.QDApiException;

import rx.functions.Func1;

/**
 * Unwraps the envelope: hands on data when code is 200, otherwise throws QDApiException with the
 * server's code and message, which the subscriber turns into the error callback.
 */
public class HttpResultFunc<T> implements Func1<HttpResult<T>, T> {

    public HttpResultFunc() {
    }

    @Override
    public T call(HttpResult<T> httpResult) {
        if (httpResult.code != HttpResult.CODE_SUCCESS) {
            throw new QDApiException(httpResult.code, httpResult.message);
        }
        return httpResult.data;
    }
}
