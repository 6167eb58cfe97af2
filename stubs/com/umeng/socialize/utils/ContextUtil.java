/*
 * Stand-in for Umeng share's context holder (com.umeng.socialize.utils.ContextUtil), not served.
 * The application context is stored by the share stand-ins (UMShareAPI.get, new ShareAction).
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {

    private static Context sContext;

    public static void setContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
