/*
 * Holds the process-wide state the rest of the app reaches through getInstance(), which returns
 * null until onCreate has run. BaseUI adds and removes each activity here so finishAll can close
 * them all, and the last Baidu location fix is kept in a static field. The WeChat flows work in
 * two steps: sendWxpay or toWxLogin stores one pending callback and sends the request, then
 * onWxResp, called when WeChat answers, passes the result to that callback and clears it. A single
 * TextToSpeech engine is replaced on every sayVoice call.
 */
package com.torrito.wsapp.lyhht;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.ui.MainUI;
import com.torrito.wsapp.lyhht.ui.WebUI;
import com.torrito.wsapp.lyhht.ui.base.ILoginCallback;
import com.torrito.wsapp.lyhht.ui.base.IPayCallback;
import com.torrito.wsapp.lyhht.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class WsApplication extends Application {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Preferences key for the push registration ID; setRegistrationID writes it and getAliasID
     * reads it back.
     */
    private static final String REGISTRATION_ID = "JPUSH_REGISTRATION_ID";

    private static WsApplication instance;

    /** 最近一次定位 */
    public static BDLocation bdLocation;

    /**
     * Filled by BaseUI.onCreate and emptied by BaseUI.onDestroy, so it only holds BaseUI
     * activities that have not been destroyed.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Only one pay request can wait at a time; a second sendWxpay before the first response
     * overwrites it, and the first callback then never fires.
     */
    private IPayCallback payCallback;
    /**
     * Same single-slot rule as payCallback: a new toWxLogin replaces any login that is still
     * waiting.
     */
    private ILoginCallback loginCallback;
    private TextToSpeech tts;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before anything calls getInstance(); SharedPreferencesUtil, DeviceUtils and
        // HttpPostClient.download all depend on it.
        instance = this;
    }

    public static WsApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭所有界面 */
    public void finishAll() {
        // Iterates over a copy, so removeActivity calls coming from onDestroy cannot change the
        // list while this loop runs.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /** 打开登录页, clear时先关闭所有界面 */
    public void toLogin(boolean clear) {
        if (clear) {
            finishAll();
        }
        Intent intent = new Intent(this, WebUI.class);
        intent.putExtra("url", Net.getLoginUrl());
        // NEW_TASK is required because the activity is started from the Application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void toMain() {
        Intent intent = new Intent(this, MainUI.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 用统一下单返回的数据发起微信支付
     */
    public void sendWxpay(JSONObject data, IPayCallback callback) {
        // The app ID comes from the server's order data ("appid"), not from WX_APP_ID, so pay and
        // login can use different IDs.
        IWXAPI api = WXAPIFactory.createWXAPI(this, data.getString("appid"));
        api.registerApp(data.getString("appid"));
        PayReq req = new PayReq();
        req.appId = data.getString("appid");
        req.partnerId = data.getString("partnerid");
        req.prepayId = data.getString("prepayid");
        req.packageValue = data.getString("package");
        req.nonceStr = data.getString("noncestr");
        req.timeStamp = data.getString("timestamp");
        req.sign = data.getString("sign");
        // Stored before sendReq so the response can find it; if sending fails, the slot is cleared
        // and the caller gets -1 with a message at once.
        payCallback = callback;
        if (!api.sendReq(req)) {
            payCallback = null;
            callback.result(-1, "微信支付请求发送失败");
        }
    }

    /**
     * 微信授权登录
     */
    public void toWxLogin(ILoginCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the package name. Scope snsapi_userinfo asks for user-info authorization.
        req.state = getPackageName();
        loginCallback = callback;
        if (!api.sendReq(req)) {
            loginCallback = null;
            // When the request cannot be sent, the callback gets -1 and a null code, and no
            // response will follow.
            callback.result(-1, null);
        }
    }

    /**
     * 微信的应答(wxapi下的界面收到)交给等待的回调
     */
    public void onWxResp(BaseResp resp) {
        // Only SendAuth.Resp counts as a login; every other response type is treated as a pay
        // result. Both slots are cleared afterwards, so a repeated response finds no callback and
        // is ignored.
        if (resp instanceof SendAuth.Resp) {
            if (loginCallback != null) {
                loginCallback.result(resp.errCode, ((SendAuth.Resp) resp).code);
            }
            loginCallback = null;
        } else {
            if (payCallback != null) {
                payCallback.result(resp.errCode, resp.errStr);
            }
            payCallback = null;
        }
    }

    public static void setRegistrationID(Context context, String regId) {
        // The stored value survives restarts; getAliasID returns "" until this has been called
        // once.
        SharedPreferencesUtil.putString(REGISTRATION_ID, regId);
    }

    public static String getAliasID() {
        return SharedPreferencesUtil.getString(REGISTRATION_ID, "");
    }

    /** 语音读出 */
    public void sayVoice(final String text) {
        // Shuts down the previous engine first, so an earlier sentence that is still playing is
        // cut off and engines do not pile up.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Runs only once the engine finishes its asynchronous init with SUCCESS; on
                    // failure the text is silently dropped.
                    tts.speak(text, TextToSpeech.QUEUE_ADD, null, "voice");
                }
            }
        });
    }

    public void startLocation() {
        // Each call creates and starts a new client. Every fix overwrites the static bdLocation,
        // which stays null until the first fix arrives.
        LocationClient client = new LocationClient(this);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                bdLocation = location;
            }
        });
        client.start();
    }
}
