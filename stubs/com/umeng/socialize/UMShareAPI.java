/*
 * Stand-in for Umeng share's entry object (com.umeng.socialize.UMShareAPI), not served.
 * ShareAction reports its outcome itself, so there is no platform result to forward here.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.utils.ContextUtil;

public class UMShareAPI {

    private static final String TAG = "UMShareAPI";

    private static UMShareAPI sInstance;

    private Context mContext;

    private UMShareAPI(Context context) {
        mContext = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        ContextUtil.setContext(context);
        if (sInstance == null) {
            sInstance = new UMShareAPI(context);
        } else {
            sInstance.mContext = context;
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /**
     * Drops the activity held since get().
     */
    public void release() {
        mContext = null;
    }
}
