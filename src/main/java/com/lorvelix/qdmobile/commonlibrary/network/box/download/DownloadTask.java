/*
 * Base for runnable download jobs. Subclasses fill in the file name and source URL. run then
 * fetches the file with a client from ProgressHelper.download and reports START, followed by
 * COMPLETE or ERRO, to the DownloadStateCallback. Progress goes to the listener passed to that
 * helper. Tasks order themselves by mPriorityId so that a sorted collection yields higher ids
 * first.
 */
package com.lorvelix.qdmobile.commonlibrary.network.box.download;

import android.support.annotation.NonNull;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.box.OnProgressUpdateListener;
import com.lorvelix.qdmobile.commonlibrary.network.box.ProgressHelper;
import com.lorvelix.qdmobile.commonlibrary.network.box.Task;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * DownloadTask
 *<p>
 * 下载任务基类
 *<p>
 * 目的 实现 {@link Runnable#run()}
 *<p>
 * 需要子类去 计算 mDownloadLocation(资源下载地址) mDownloadFileTotalSize(资源文件的大小)
 */
public abstract class DownloadTask extends Task implements Runnable, Comparable{

    private static final String TAG = "DownloadTask";

    /**
     * 需要子类给值
     * <p>
     * 资源下载的名称
     */
    public String mDownloadFileName;


    /**
     * 需要子类给值
     * <p>
     * mDownloadLocation 就代表资源的下载地址
     */
    public String mDownloadLocation;

    /**
     * 需要子类给值
     * <p>
     * 本资源文件的大小的总量
     *<p>
     * 目前没有作用
     */
    public String mDownloadFileTotalSize;

    /**
     * 资源的下载路径的Url 支持302
     */
    public boolean mIsSupport302Location = true;

    /**
     * 是否只通过mDownloadFileName下载下来
     */
    public boolean onlyUseFileName = false;

    /**
     * Sort key read by compareTo; larger values sort earlier.
     */
    public int mPriorityId;

    /**
     * 文件下载的进度回调 统一到{@link ProgressHelper#download(String, OnProgressUpdateListener)}中实现
     */
    private OnProgressUpdateListener mOnProgressListener;
    /**
     * doRealDownload calls this without a null check, so it must be set before run starts a
     * download.
     */
    private DownloadStateCallback mDownloadStateCallback;


    /**
     * 设置文件下载过程中的监听接口
     *
     * @param progressListener
     */
    public void setProgressListener(OnProgressUpdateListener progressListener) {
        mOnProgressListener = progressListener;
    }

    /**
     * 设置文件下载过程中的状态监听
     *
     * @param downloadStateCallback
     */
    public void setDownloadStateCallback(DownloadStateCallback downloadStateCallback) {
        this.mDownloadStateCallback = downloadStateCallback;
    }

    /**
     * 设置下载文件的名称 交由子类去辅助实现
     */
    public abstract void setDownloadFileName();

    @Override
    public void run() {
        CommonLogger.d(TAG, "mDownloadFileName >>> " + mDownloadFileName + ";mPriorityId >>> " + mPriorityId);

        // The download only starts when mIsSupport302Location is false; with its default of true,
        // run only logs.
        if (!mIsSupport302Location) {
            CommonLogger.d(TAG, "mDownloadFileName >>> " + mDownloadFileName + ";mDownloadLocation >>> " + mDownloadLocation);
            doRealDownload();
        }
    }

    private void doRealDownload() {
        mDownloadStateCallback.onDownloadStateChanged(DownloadState.START_DOWNLOAD_TASK);
        String fileName;
        // With onlyUseFileName set, mDownloadFileName is used as the full path. Otherwise it is
        // joined to the DownloadManager directory, so directory d and name a.bin give d/a.bin;
        // initialize must therefore have run first.
        if(onlyUseFileName){
            fileName = mDownloadFileName;
        }else{
            fileName = DownloadManager.getTargetDirectoryPath() + File.separator + mDownloadFileName;
        }
        OkHttpClient client = ProgressHelper.download(fileName, mOnProgressListener);
        Request request = new Request.Builder().url(mDownloadLocation).build();
        try {
            // The response itself is not inspected. Success is judged only by whether the file at
            // fileName exists with non-zero length afterwards.
            client.newCall(request).execute();
            File file = new File(fileName);
            if (file.exists() && file.length() > 0) {
                mDownloadStateCallback.onDownloadStateChanged(DownloadState.COMPLETE_DOWNLOAD_TASK);
            } else {
                mDownloadStateCallback.onDownloadStateChanged(DownloadState.ERRO_DOWNLOAD_TASK);
            }
        } catch (Exception e) {
            // Any exception from the call or the file check is reported as ERRO instead of
            // propagating.
            mDownloadStateCallback.onDownloadStateChanged(DownloadState.ERRO_DOWNLOAD_TASK);
            e.printStackTrace();
        }
    }

    @Override
    public int compareTo(@NonNull Object downloadTaskObject) {
        // A null argument counts as equal. An argument that is not a DownloadTask fails with
        // ClassCastException at the cast.
        if(downloadTaskObject == null){
            return 0;
        }

        DownloadTask downloadTask = (DownloadTask)downloadTaskObject;
        // The order is reversed: ids 5 and 2 give -1 for the 5, so an ascending sort puts the
        // higher id first.
        if(this.mPriorityId > downloadTask.mPriorityId){
            return -1;
        }else if(this.mPriorityId < downloadTask.mPriorityId){
            return 1;
        }else{
            return 0;
        }


    }
}
