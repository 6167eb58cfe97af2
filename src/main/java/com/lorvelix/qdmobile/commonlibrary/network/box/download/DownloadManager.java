/*
 * Holds one process-wide download directory. initialize sets it and creates the directory if it is
 * missing, and download tasks read it to build file paths.
 */
package com.lorvelix.qdmobile.commonlibrary.network.box.download;

import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.exception.QDMobileException;

import java.io.File;

/**
 * 下载管理器
 *
 *
 */

public final class DownloadManager {

    private static final String TAG = "DownloadManager";
    /**
     * Static and null until initialize succeeds, so getTargetDirectoryPath returns null before
     * then.
     */
    private static String mTargetDirectoryPath;



    public synchronized static void initialize(String targetDirectoryPath) {
        if (TextUtils.isEmpty(targetDirectoryPath)) {
            throw new QDMobileException("target directory can not be null!");
        }
        mTargetDirectoryPath = targetDirectoryPath;
        File file = new File(mTargetDirectoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * @return 返回文件存放的目标的路径.在进行下载时使用
     */
    public static String getTargetDirectoryPath() {
        return mTargetDirectoryPath;
    }

}
