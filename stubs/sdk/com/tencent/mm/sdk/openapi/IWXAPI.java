// Stand-in for the WeChat open SDK (not served by any registry here): only what the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** false when WeChat could not take the request */
    boolean sendReq(BaseReq req);

    /** hands the answer that WeChat put in the intent to the handler */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
