/*
 * Lets the WeChat SDK decode the Intent that launched this screen, which calls back onResp with
 * the reply; the reply goes to the application object and the screen closes at once without
 * showing anything. WXPayEntryActivity reuses all of this for payment replies.
 */
package com.torrito.wsapp.lyhht.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torrito.wsapp.lyhht.WsApplication;

/**
 * 微信把应答交给这个界面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WsApplication.WX_APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WsApplication.getInstance().onWxResp(resp);
    }
}
