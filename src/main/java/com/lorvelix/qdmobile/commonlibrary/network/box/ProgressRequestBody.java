/*
 * Wraps an OkHttp RequestBody so that uploads report progress. contentType and contentLength
 * delegate to the wrapped body, and writeTo streams that body through a CountingSink layered over
 * the real sink. The inner sink adds each chunk's size to the outer bytesWritten and calls the
 * OnProgressUpdateListener with the total length and the running count, at most once per time
 * window. A null listener only turns off the callbacks; the bytes still flow.
 */
package com.lorvelix.qdmobile.commonlibrary.network.box;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 包装了的请求体，用于实现上传回调监听
 *
 */
public class ProgressRequestBody extends RequestBody {

    //实际的待包装请求体
    private RequestBody mRequestBody;
    //进度回调接口
    private OnProgressUpdateListener mProgressListener;
    /**
     * Replaced by a new CountingSink on every writeTo call.
     */
    private CountingSink mCountingSink;

    private static final String TAG = ProgressRequestBody.class.getSimpleName();

    /**
     * 已写入的字节数
     */
    private long bytesWritten = 0;


    /**
     * 构造函数，赋值
     *
     * @param requestBody      待包装的请求体
     * @param progressListener 回调接口
     */
    public ProgressRequestBody(RequestBody requestBody, OnProgressUpdateListener progressListener) {
        mRequestBody = requestBody;
        mProgressListener = progressListener;
        CommonLogger.d(TAG, "ProgressRequestBody()");
    }

    public void setOnUpdataProgressListener(OnProgressUpdateListener onUpdataProgressListener) {
        this.mProgressListener = onUpdataProgressListener;
    }


    /**
     * 重写调用实际的请求体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    /**
     * 重写调用实际的请求体的contentLength
     *
     * @return contentLength，获取失败时返回-1
     */
    @Override
    public long contentLength() {

        // CountingSink calls this on every chunk, so the wrapped body is asked for its length
        // again each time.
        long contentLength = -1;
        try {
            contentLength = mRequestBody.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentLength;
    }

    /**
     * hope this function will be invoked only once when doing request.
     * @param sink sink
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        CommonLogger.d(TAG, "writeTo >>>> ");
        if (sink == null) {
            CommonLogger.d(TAG, "sink is null >>>> ");
        } else {
            CommonLogger.d(TAG, "sink is not null >>>> ");
        }
        //将当前的sink包装成自定义的CountingSink
        mCountingSink = new CountingSink(sink);

        //将自定义的CountingSink包装成可用fSink，方面使用
        BufferedSink bufferedSink = Okio.buffer(mCountingSink);

        // The IOException is logged and then rethrown, so OkHttp still sees the write fail.
        try {

            //调用实际的对应的RequestBody的writeTo进行写入操作，这里实际调用的是子类的实现，也就是各种实际的RequestBody的writeTo方法
            mRequestBody.writeTo(bufferedSink);

            //必须调用flush，否则最后一部分数据可能不会被写入
            bufferedSink.flush();

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 重新包装写入操作的CountingSink
     */
    private final class CountingSink extends ForwardingSink {

        /**
         * Time of the last report in ms. Because it starts at 0, the first counted chunk always
         * reports.
         */
        private long lastListened = 0;

        /**
         * 构造函数
         *
         * @param delegate 实际sink
         */
        public CountingSink(Sink delegate) {
            super(delegate);
        }

        /**
         * 写入操作
         * @param source source
         * @param byteCount byteCount
         * @throws IOException IOException
         */
        @Override
        public void write(Buffer source, long byteCount) throws IOException {

            // Once the count equals the total, later writes are forwarded without counting.
            // Because bytesWritten is never reset, a second writeTo on the same instance reports
            // nothing. With an unknown length of -1 this test never holds, so every chunk is
            // counted.
            if(bytesWritten == contentLength()) {
                super.write(source, byteCount);
            } else {
                bytesWritten += byteCount;

                CommonLogger.d(TAG, "bytesWritten >>>" + bytesWritten + ";total >>>>" + ProgressRequestBody.this.contentLength());

                if (mProgressListener != null) {

                    long total = System.currentTimeMillis();
                    // Reports at most once per 100 ms, except the last chunk, which is always
                    // passed to the listener.
                    if (total - lastListened > 100 || bytesWritten == ProgressRequestBody.this.contentLength()) {
                        // Example: chunks at 0, 50 and 120 ms after the first report at 0 and 120
                        // only, because 50 is not more than 100 ms after 0.
                        lastListened = total;
                        // The running count is cast to int for the listener, while the total stays
                        // a long.
                        mProgressListener.onProgressUpdate(ProgressRequestBody.this.contentLength(), (int)bytesWritten);
                    }
                }
                super.write(source, byteCount);
            }
        }
    }
}
