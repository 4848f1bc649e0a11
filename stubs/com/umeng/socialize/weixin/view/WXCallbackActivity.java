// Stand-in for Umeng share's WeChat callback activity (com.umeng.socialize.weixin.view, not served here): the
// activity WeChat calls back into after a share or a request; the app's WXEntryActivity subclasses it. With
// Umeng's share handler absent, a request or response just closes it.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public abstract class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
