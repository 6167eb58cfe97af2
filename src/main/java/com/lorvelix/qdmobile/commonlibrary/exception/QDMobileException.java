/*
 * Unchecked base exception for the app's business errors, built from a message or from a name with
 * a cause, and holding the HTTP-level error codes 1001 to 1005 shared with QDApiException.
 */
package com.lorvelix.qdmobile.commonlibrary.exception;

import android.util.AndroidRuntimeException;

/**
 * 所有业务的根基类（运行时异常）
 */
public class QDMobileException extends AndroidRuntimeException {
    public QDMobileException(String detailMessage) {
        super(detailMessage);
    }

    public QDMobileException(String name, Throwable cause) {
        super(name, cause);
    }

    /**
     * QDApiException.getErrMsgByErrCode maps 1002, 1004 and 1005 to specific texts, while 1001 and
     * 1003 get its generic fallback.
     */
    public static final int HTTP_ERROR_TIME_OUT = 1001;
    public static final int HTTP_ERROR_URL = 1002;
    public static final int HTTP_ERROR_NO_CONNECT = 1003;
    public static final int HTTP_ERROR_UNEXPECTED_CODE = 1004;
    public static final int HTTP_ERROR_UNKNOW = 1005;
}
