/*
 * Generic reply envelope; HttpResultFunc compares code with CODE_SUCCESS, returning data on a
 * match and throwing QDApiException otherwise.
 */
package com.lorvelix.qdmobile.postartist.network.model;

/**
 * The backend's reply envelope: {"code":int,"message":String,"data":T}. code 200 is success.
 */
public class HttpResult<T> {

    public static final int CODE_SUCCESS = 200;

    public int code;
    public String message;
    public T data;

    @Override
    public String toString() {
        return "HttpResult{code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
