/*
 * Turns any request value into a UTF-8 text/plain body through String.valueOf, so a null value is
 * sent as the text "null".
 */
package com.lorvelix.qdmobile.commonlibrary.network.http.converter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Sends a String or primitive as a plain-text body (its String.valueOf form).
 */
final class ScalarRequestBodyConverter<T> implements Converter<T, RequestBody> {

    /**
     * The converter holds no state, so one shared instance serves every type.
     */
    static final ScalarRequestBodyConverter<Object> INSTANCE = new ScalarRequestBodyConverter<>();

    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");

    private ScalarRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        return RequestBody.create(MEDIA_TYPE, String.valueOf(value));
    }
}
