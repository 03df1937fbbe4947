// Stand-in for the WeChat open SDK. There is no WeChat app on this device: requests are refused, as on a
// phone without WeChat, unless a test sets wxAppInstalled. Answers come as intents with the extras
// "errCode" (int), "errStr", and for a login "type"="auth" with "code".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    /** set only by a test: WeChat takes the requests */
    public static boolean wxAppInstalled = false;
    public static String registeredAppId;
    public static BaseReq lastReq;

    /**
     * Context and appId are ignored here, while the WeChat SDK's factory binds the API to them.
     */
    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                return wxAppInstalled;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                if ("auth".equals(intent.getStringExtra("type"))) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("code");
                    resp = auth;
                }
                resp.errCode = intent.getIntExtra("errCode", BaseResp.ERR_COMM);
                resp.errStr = intent.getStringExtra("errStr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
