/*
 * Stand-in for Umeng share's dialog helpers (com.umeng.socialize.utils.SocializeUtils), not served.
 * Show/dismiss a dialog without throwing when it is null, already in that state, or its window is gone.
 */
package com.umeng.socialize.utils;

import android.app.Dialog;
import android.util.Log;

public class SocializeUtils {

    private static final String TAG = "SocializeUtils";

    public static void safeShowDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            Log.w(TAG, "safeShowDialog", e);
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w(TAG, "safeCloseDialog", e);
        }
    }
}
