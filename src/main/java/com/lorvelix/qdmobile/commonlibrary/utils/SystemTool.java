package com.lorvelix.qdmobile.commonlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen sizes, unit conversion and device facts.
 */
public final class SystemTool {

    /**
     * Width of the design canvas template coordinates are given in (the same 752 wide design the
     * dialogs and album screens scale from). pixelTransform maps it onto the screen width.
     */
    public static final int TEMPLATE_BASE_WIDTH = 752;

    /**
     * Most videos the editor handles in one work.
     */
    private static final int MAX_SUPPORT_VIDEO_SIZE = 4;

    private SystemTool() {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayMetricsHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Template units (TEMPLATE_BASE_WIDTH wide) to screen pixels.
     */
    public static int pixelTransform(Context context, float value) {
        return Math.round(value * getScreenWidth(context) / TEMPLATE_BASE_WIDTH);
    }

    public static int maxSupportVideoSize() {
        return MAX_SUPPORT_VIDEO_SIZE;
    }

    /**
     * The device id, or "" when it cannot be read (no permission, no telephony).
     */
    public static String getPhoneIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
