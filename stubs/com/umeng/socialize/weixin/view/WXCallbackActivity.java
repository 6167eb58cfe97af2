/*
 * Stand-in for Umeng share's WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity),
 * not served. It hands the incoming intent to the WeChat opensdk (served), hands WeChat's response
 * on to the share waiting for it (ShareAction), and closes once WeChat's request or response has
 * been handled, or at once when the intent carries none.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXCallbackActivity";

    protected IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        boolean handled = false;
        try {
            if (mWxApi == null) {
                mWxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null, false);
            }
            handled = mWxApi.handleIntent(intent, this);
        } catch (Exception e) {
            Log.w(TAG, "handleIntent", e);
        }
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq type=" + (req != null ? req.getType() : -1));
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp errCode=" + (resp != null ? resp.errCode : -1)
                + " errStr=" + (resp != null ? resp.errStr : null));
        if (resp != null) {
            ShareAction.weChatAnswered(resp.errCode, resp.errStr);
        }
        finish();
    }
}
