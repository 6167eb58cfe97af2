package com.lorvelix.qdmobile.commonlibrary.log;

import android.util.Log;

/**
 * The one logger of the app and its libraries. Messages go to android.util.Log; the one-argument
 * d and i use DEFAULT_TAG.
 */
public final class CommonLogger {

    public static final String DEFAULT_TAG = "QDMobile";

    private CommonLogger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void exception(Throwable throwable) {
        Log.e(DEFAULT_TAG, "exception", throwable);
    }
}
