package com.lorvelix.qdmobile.commonlibrary.network.box;

/**
 * Result codes for upload and download outcomes; 0 means success.
 */
public final class UpDownRet {

    public static final int RET_SUCC = 0;

    /**
     *取消上传
     */
    public static final int RET_CANCEL = 1;

    /**
     * failed with no space
     */
    public static final int RET_FAILED_WITH_NO_SPACE = 2;

    /**
     * failed with no network
     */
    public static final int RET_FAILED_WITH_NO_NETWORK = 3;


}
