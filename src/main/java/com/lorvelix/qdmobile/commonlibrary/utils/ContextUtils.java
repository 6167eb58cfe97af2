package com.lorvelix.qdmobile.commonlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Holds the application context. The Application calls init before anything else.
 */
public final class ContextUtils {

    private static Context sContext;

    private ContextUtils() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The versionName of the app's package, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
