/*
 * Receives each DownloadState that a download task moves through.
 */
package com.lorvelix.qdmobile.commonlibrary.network.box.download;

/**
 * 资源下载状态的回调接口
 *
 */
public interface DownloadStateCallback {
    void onDownloadStateChanged(DownloadState state);
}
