/*
 * Builds OkHttp clients whose interceptor streams a successful response body to a file and reports
 * progress as it goes. saveBody writes to a ".download" side file and only then replaces the
 * target, sending its final report after the move. Listener reports pass the server's content
 * length together with the bytes written so far.
 */
package com.lorvelix.qdmobile.commonlibrary.network.box;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Clients that report transfer progress.
 */
public final class ProgressHelper {

    private static final String TAG = "ProgressHelper";

    /**
     * Used for the connect, read and write timeouts alike.
     */
    private static final int TIMEOUT_SECONDS = 20;

    /**
     * Least time in ms between two progress reports; the last one is always reported.
     */
    private static final long REPORT_INTERVAL = 100;

    private ProgressHelper() {
    }

    /**
     * A client whose calls save a successful response body to fileName, reporting progress to
     * the listener as it goes. The body is written to a side file first and moved to fileName
     * once complete, so fileName only ever holds a whole download. The response handed back has
     * an empty body.
     */
    public static OkHttpClient download(final String fileName, final OnProgressUpdateListener progressListener) {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Failed or bodiless responses are logged and returned untouched, so the
                        // caller can still read their body.
                        Response response = chain.proceed(chain.request());
                        if (!response.isSuccessful() || response.body() == null) {
                            CommonLogger.e(TAG, "download failed: " + response.code() + " " + chain.request().url());
                            return response;
                        }
                        ResponseBody body = response.body();
                        // saveBody consumes and closes the original body, so the response passed
                        // on gets an empty body with the same content type.
                        saveBody(body, fileName, progressListener);
                        return response.newBuilder()
                                .body(ResponseBody.create(body.contentType(), new byte[0]))
                                .build();
                    }
                })
                .build();
    }

    private static void saveBody(ResponseBody body, String fileName, OnProgressUpdateListener listener) throws IOException {
        File target = new File(fileName);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(fileName + ".download");
        // This is -1 when the server sends no length, and it reaches the listener as is.
        long total = body.contentLength();
        long current = 0;
        // Starting at 0 makes the first chunk report at once, because the clock is far past 100
        // ms.
        long lastReport = 0;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = body.byteStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                long now = System.currentTimeMillis();
                // Throttles the reports: with a chunk arriving every 30 ms, about every fourth
                // chunk is reported.
                if (listener != null && now - lastReport > REPORT_INTERVAL) {
                    lastReport = now;
                    listener.onProgressUpdate(total, (int) current);
                }
            }
            out.flush();
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
            body.close();
        }
        // The old file is deleted first because File.renameTo may not replace an existing file on
        // every platform.
        if (target.exists()) {
            target.delete();
        }
        // If the move fails, the side file is removed and the call fails with an IOException.
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("cannot move download to " + fileName);
        }
        // The final report arrives only after the file is in place under its real name.
        if (listener != null) {
            listener.onProgressUpdate(total, (int) current);
        }
    }
}
