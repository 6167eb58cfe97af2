package com.lorvelix.qdmobile.commonlibrary.network.box.download;

/**
 * 资源下载初始化完成 开始下载 下载完成 校验完成
 *
 *
 */
public enum DownloadState {

    /**
     * 初始化下载
     */
    INIT_DOWNLOAD_TASK,

    /**
     * 开始获取下载地址
     */
    START_DOWNLOAD_TASK,

    /**
     * 数据校验
     */
    VERIFY_DOWNLOAD_TASK,

    /**
     * 下载完成
     */
    COMPLETE_DOWNLOAD_TASK,

    /**
     * 下载失败
     */
    ERRO_DOWNLOAD_TASK,

}
