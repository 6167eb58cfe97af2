/*
 * Uploads one local file in two requests, on the calling thread. getUploadUrl checks that the file
 * exists, maps its suffix to a media type and computes a Base64 checksum. It then asks
 * mUploadRequestUrl for a JSON reply giving upload_url, down_url, and the Content-Type and
 * Content-MD5 headers to use. upload PUTs the file to upload_url through a network interceptor
 * that wraps the body in ProgressRequestBody, so mOnProgressListener sees bytes as they are sent.
 * Each outcome reaches the optional UploadCallback, either as onUploadComplete with down_url or as
 * onUploadErro with a message.
 */
package com.lorvelix.qdmobile.commonlibrary.network.box.upload;

import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.exception.QDApiException;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.box.OnProgressUpdateListener;
import com.lorvelix.qdmobile.commonlibrary.network.box.ProgressRequestBody;
import com.lorvelix.qdmobile.commonlibrary.network.box.Task;
import com.lorvelix.qdmobile.commonlibrary.network.http.RESTUtility;
import com.lorvelix.qdmobile.commonlibrary.utils.Base64Utils;
import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends Task implements Runnable{
    private static final String TAG = "UploadTask";

    public String mUploadFilePath;
    public String mUploadRequestUrl;
    private OnProgressUpdateListener mOnProgressListener;

    /**
     * Set from the first reply's JSON and read by upload. mContentType first holds the
     * suffix-based type and is then overwritten by the server's header value.
     */
    private String mUploadLocation;
    private String mContentType;
    private String mContentMD5;
    private String mDownLoadUrl;

    /**
     * Optional; every report checks it for null, so without it the results are dropped.
     */
    private UploadCallback callback;

    public UploadTask(String filename,String uploadRequestUrl){
        this.mUploadFilePath = filename;
        this.mUploadRequestUrl = uploadRequestUrl;
    }

    /**
     * 设置上传过程中的监听接口
     *
     * @param uploadProcessListener
     */
    public void setProgressListener(OnProgressUpdateListener uploadProcessListener) {
        mOnProgressListener = uploadProcessListener;
    }

    /**
     * 设置上传结果的回调接口
     *
     * @param upLoadCallback
     */
    public void setUpLoadCallback(UploadCallback upLoadCallback) {
        this.callback = upLoadCallback;
    }

    @Override
    public void run() {
        CommonLogger.d(TAG, "mUploadFilePath >>> " + mUploadFilePath);
        // The whole two-step upload runs synchronously, so it blocks the thread that executes run.
        getUploadUrl();
    }



    /**
     * 1、根据本地文件生成checkSum（Base64编码的MD5）
     * 2、根据Url、checkSum、mediaType（根据文件后缀生成）向服务器请求上传地址，然后上传文件
     */
    public void getUploadUrl() {

        String checkSum = null;

        File file = new File(mUploadFilePath);
        // Failures in this method report through onUploadErro.
        if (!file.exists()) {
            if (callback != null) {
                callback.onUploadErro("你选择上传的文件不存在");
            }
            return;
        }

        //根据文件后缀确定mediaType
        if (mUploadFilePath.endsWith(".mp4")) {
            mContentType = "video/mp4";
        }
        if (mUploadFilePath.endsWith(".png")) {
            mContentType = "image/png";
        }
        if (mUploadFilePath.endsWith(".jpg")) {
            mContentType = "image/jpeg";
        }
        if (mUploadFilePath.endsWith(".gif")) {
            mContentType = "image/gif";
        }
        if (mUploadFilePath.endsWith(".webp")) {
            mContentType = "image/webp";
        }
        if (mContentType == null) {
            if (callback != null) {
                callback.onUploadErro("你选择上传的文件类型不支持");
            }
            return;
        }

        //1、根据本地文件生成checkSum（Base64编码的MD5）
        byte[] b = DigestUtils.digestBytes(mUploadFilePath);
        if (b != null) {
            checkSum = Base64Utils.encode(b);
        }
        if (TextUtils.isEmpty(checkSum)) {
            if (callback != null) {
                callback.onUploadErro("你选择上传的文件checksum生成失败");
            }
            return;
        }


        //2、请求上传地址，成功后上传文件到服务器
        OkHttpClient.Builder clientBuilder = RESTUtility.getOkHttpClientBuilder(-1L, null);
        OkHttpClient okHttpClient = clientBuilder.build();
        // The checksum and the suffix-based media type go to the server only as headers on this
        // request.
        Request request = new Request.Builder()
                .url(mUploadRequestUrl)
                .addHeader("X-Qudian-Checksum", checkSum)
                .addHeader("Content-Type", mContentType)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // optString returns an empty string for a missing key. A reply without
                    // down_url therefore still uploads, and completion then reports an empty URL.
                    mUploadLocation = jsonObject.optString("upload_url");
                    mDownLoadUrl = jsonObject.optString("down_url");
                    JSONObject header = jsonObject.optJSONObject("headers");
                    mContentType = header.optString("Content-Type");
                    mContentMD5 = header.optString("Content-MD5");
                    // Without an upload_url the file is not sent and onUploadErro is called.
                    if (!TextUtils.isEmpty(mUploadLocation)) {
                        upload();
                    } else if (callback != null) {
                        callback.onUploadErro("获取上传地址失败");
                    }
                    CommonLogger.d(TAG, "upload_url--->" + mUploadLocation + "   mcontent-type--->" + mContentType
                            + "  content-MD5--->" + mContentMD5);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onUploadErro("获取上传地址失败");
                    }
                }
            } else {
                response.close();
                if (callback != null) {
                    // A non-2xx reply is turned into a message from its status code and reason
                    // phrase.
                    callback.onUploadErro(QDApiException.getErrMsgByErrCode(response.code(), response.message()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onUploadErro("获取上传地址失败");
            }
        }
    }


    /**
     * 使用真实Request到上传
     */
    private void upload() {
        File file = new File(mUploadFilePath);

        OkHttpClient.Builder clientBuilder = RESTUtility.getOkHttpClientBuilder(true,false,-1L, null);
        // A network interceptor runs on each network attempt. The progress wrapper therefore
        // counts bytes written to the connection and is rebuilt for every attempt.
        clientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request originalRequest = chain.request();

                Response originalResponse;

                // Requests without a body pass through unchanged. The PUT below always has a body,
                // so it is always wrapped.
                if (originalRequest.body() == null) {
                    originalResponse = chain.proceed(originalRequest);
                } else {
                    Request progressRequest = originalRequest.newBuilder()
                            .method(originalRequest.method(),
                                    new ProgressRequestBody(originalRequest.body(), mOnProgressListener))
                            .build();

                    originalResponse = chain.proceed(progressRequest);
                }

                return originalResponse;
            }
        });
        OkHttpClient okHttpClient = clientBuilder.build();
        // The file is streamed as the PUT body. The Content-Type and Content-MD5 sent are the
        // values the server returned in its headers.
        RequestBody requestBody = RequestBody.create(MediaType.parse(""), file);
        Request request = new Request.Builder()
                .url(mUploadLocation)
                .addHeader("Content-Type", mContentType)
                .addHeader("Content-MD5", mContentMD5)
                .put(requestBody)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // The response is closed at once. Its status alone decides between onUploadComplete,
            // with the down_url from the first reply, and an error.
            response.close();
            if (response.isSuccessful()) {
                if (callback != null) {
                    callback.onUploadComplete(mDownLoadUrl);
                }
            } else {
                if (callback != null) {
                    callback.onUploadErro(QDApiException.getErrMsgByErrCode(response.code(), response.message()));
                }
            }
        } catch (IOException e) {
            // An IOException here is reported through onUploadErro.
            e.printStackTrace();
            if (callback != null) {
                callback.onUploadErro("文件上传失败");
            }
        }
    }
}
