/*
 * Writes a readable trace of each call to a Logger, with the amount of detail set by Level. BASIC
 * logs the request line and the response line with its timing; HEADERS adds the headers; BODY also
 * logs request bodies and buffered response bodies whose first bytes look like text. The response
 * comes back with its body intact, because the body is logged from a clone of the buffered data.
 */
package com.lorvelix.qdmobile.commonlibrary.network.http.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs requests and responses line by line to a {@link Logger}. A response ends with a line
 * starting "&lt;-- END HTTP"; at BODY level a text body is logged as one line before it.
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        /** Nothing is logged. */
        NONE,
        /** Request and response lines. */
        BASIC,
        /** Request and response lines with their headers. */
        HEADERS,
        /** Lines, headers and text bodies. */
        BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final Logger mLogger;
    /**
     * Volatile, so a setLevel call from another thread is seen by calls that start afterwards.
     */
    private volatile Level mLevel = Level.NONE;

    public HttpLoggingInterceptor(Logger logger) {
        mLogger = logger;
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        mLevel = level;
        return this;
    }

    public Level getLevel() {
        return mLevel;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once, so a setLevel call during this call cannot mix levels within one trace.
        Level level = mLevel;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        String requestLine = "--> " + request.method() + " " + request.url();
        // At BASIC the body size goes on the request line; higher levels log it as a
        // Content-Length line instead, where -1 means unknown.
        if (!logHeaders && requestBody != null) {
            requestLine += " (" + requestBody.contentLength() + "-byte body)";
        }
        mLogger.log(requestLine);

        if (logHeaders) {
            if (requestBody != null && requestBody.contentType() != null) {
                mLogger.log("Content-Type: " + requestBody.contentType());
            }
            if (requestBody != null && requestBody.contentLength() != -1) {
                mLogger.log("Content-Length: " + requestBody.contentLength());
            }
            // Content-Type and Content-Length are skipped here because the lines above already
            // logged them from the body.
            logHeaders(request.headers(), true);
            if (!logBody || requestBody == null) {
                mLogger.log("--> END " + request.method());
            } else {
                Buffer buffer = new Buffer();
                // Copies the body into a memory buffer only for logging; the network later writes
                // the body again when sending.
                requestBody.writeTo(buffer);
                if (isPlaintext(buffer)) {
                    mLogger.log("");
                    // Decoded with the content type's charset, or UTF-8 if none is given.
                    mLogger.log(buffer.readString(charset(requestBody.contentType())));
                    mLogger.log("--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    mLogger.log("--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            mLogger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        // Times the call from just before proceeding until the response headers arrive, before any
        // body is read.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody == null ? -1 : responseBody.contentLength();
        mLogger.log("<-- " + response.code() + " " + response.message() + " " + response.request().url()
                + " (" + tookMs + "ms" + (!logHeaders ? ", " + contentLength + "-byte body" : "") + ")");

        if (logHeaders) {
            logHeaders(response.headers(), false);
            // No body is logged for HEAD, 204, 304 or 1xx responses, since those carry none.
            if (!logBody || responseBody == null || !hasBody(response)) {
                mLogger.log("<-- END HTTP");
            } else {
                BufferedSource source = responseBody.source();
                // Pulls the whole body into the source's buffer without consuming it, so the
                // caller still reads all of it.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                if (!isPlaintext(buffer)) {
                    mLogger.log("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                } else {
                    if (buffer.size() != 0) {
                        mLogger.log("");
                        // Cloned so that reading the text does not drain the buffer the caller
                        // will read.
                        mLogger.log(buffer.clone().readString(charset(responseBody.contentType())));
                    }
                    mLogger.log("<-- END HTTP (" + buffer.size() + "-byte body)");
                }
            }
        }
        return response;
    }

    private void logHeaders(Headers headers, boolean skipBodyHeaders) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            String name = headers.name(i);
            if (skipBodyHeaders && ("Content-Type".equalsIgnoreCase(name) || "Content-Length".equalsIgnoreCase(name))) {
                continue;
            }
            mLogger.log(name + ": " + headers.value(i));
        }
    }

    /**
     * Uses the charset from the content type, or UTF-8 when there is no type or the type names no
     * charset.
     */
    private static Charset charset(MediaType contentType) {
        Charset charset = contentType == null ? null : contentType.charset(UTF8);
        return charset == null ? UTF8 : charset;
    }

    private static boolean hasBody(Response response) {
        if ("HEAD".equals(response.request().method())) {
            return false;
        }
        int code = response.code();
        // Example: 200 and 404 count as having a body, while 101 and 304 do not.
        return code != 204 && code != 304 && !(code >= 100 && code < 200);
    }

    /**
     * True when the first characters of the buffer are text (no control characters other than
     * white space).
     */
    private static boolean isPlaintext(Buffer buffer) {
        // Checks at most 16 code points within the first 64 bytes. A multi-byte character cut off
        // at byte 64 raises EOFException, and the body is then treated as binary.
        try {
            Buffer prefix = new Buffer();
            buffer.copyTo(prefix, 0, Math.min(buffer.size(), 64));
            for (int i = 0; i < 16 && !prefix.exhausted(); i++) {
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (java.io.EOFException e) {
            return false;
        }
    }
}
