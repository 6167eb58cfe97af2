/*
 * Serves as the WeChat callback activity by inheriting the Umeng share library's handling, with
 * onResp only delegating to it.
 */
package com.lorvelix.qdmobile.postartist.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);
    }
}
