/*
 * Static methods that page script reaches through the bridge WsWebView registers under the name
 * "demo". Each takes the calling WebView first and uses its Context to show toasts or dialogs,
 * close or start activities, or reach WsApplication and MainUI. Results go back to script in one
 * of three ways: as a return value, through a JsCallback, or through a named script function that
 * WsWebView.callFunction invokes. Replies that may arrive off the UI thread, such as payment and
 * login results, are posted back with TaskExecutor.runTaskOnUiThread before they touch the view.
 */
package com.torrito.wsapp.lyhht.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.torrito.wsapp.lyhht.WsApplication;
import com.torrito.wsapp.lyhht.net.HttpPostClient;
import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.pay.PayApiUtils;
import com.torrito.wsapp.lyhht.ui.ChildUI;
import com.torrito.wsapp.lyhht.ui.MainUI;
import com.torrito.wsapp.lyhht.ui.WebUI;
import com.torrito.wsapp.lyhht.ui.base.BaseFragmentUI;
import com.torrito.wsapp.lyhht.ui.base.BaseUI;
import com.torrito.wsapp.lyhht.ui.base.ILoginCallback;
import com.torrito.wsapp.lyhht.ui.base.IPayCallback;
import com.torrito.wsapp.lyhht.util.DeviceUtils;
import com.torrito.wsapp.lyhht.util.FastJsonUtils;
import com.torrito.wsapp.lyhht.util.ShareSdkUtil;
import com.torrito.wsapp.lyhht.util.SharedPreferencesUtil;
import com.torrito.wsapp.lyhht.util.StringUtils;
import com.torrito.wsapp.lyhht.util.TLog;
import com.torrito.wsapp.lyhht.util.TaskExecutor;
import com.torrito.wsapp.lyhht.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * JSBrideScope.java
 *
 * Filename	:	JSBrideScope.java
 *
 * Description:	JS对JAVA方法的映射
 *
 */
public class JSBrideScope {

    private static Handler handler = new Handler();
    /**
     * Holds the last web view passed to close or closeAndRefresh.
     */
    private static WebView webView;

    /**
     * toast(浮动窗口)
     * @param webView
     * @param message
     */
    public static void toast(WebView webView, String message) {
        // Shows a short toast on the calling view's Context.
        Toast.makeText(webView.getContext(), message, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * alertMsg(浮动窗口)
     * @param webView
     * @param message
     */
    public static void alertMsg(WebView webView, String message) {
        // Despite the name, this shows the same short toast as toast; the modal dialog is alert.
        Toast.makeText(webView.getContext(), message, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * close() 关闭UI
     * @param webview
     */
    public static void close(WebView webview) {
        JSBrideScope.webView = webview;
        // Only a ChildUI host is finished; from any other host, MainUI included, the call does
        // nothing.
        if (webview.getContext() instanceof ChildUI) {
            ChildUI activity = (ChildUI) webview.getContext();
            activity.finish();
        }
    }

    /**
     * closeAndRefresh() 关闭UI并刷新
     * @param webview
     */
    public static void closeAndRefresh(final WebView webview) {
        JSBrideScope.webView = webview;
        if (webview.getContext() instanceof ChildUI) {
            ChildUI activity = (ChildUI) webview.getContext();
            Intent data = new Intent();
            // The refresh=1 extra and RESULT_OK go back to whichever activity started this ChildUI
            // for a result; MyWebviewClient starts ChildUI from a ChildUI with request code 11.
            data.putExtra("refresh", 1);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * 取得当前活动的UI
     * @param webview
     */
    public static void getCurUi(final WebView webview, final JsCallback jsCallback) {
        // Shows the host activity's class name as a toast, then sends the same name to jsCallback
        // on the UI thread; a null callback only gets the toast.
        Toast.makeText(webview.getContext(),
                webview.getContext().getClass().getName(), Toast.LENGTH_SHORT)
                .show();
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsCallback != null) {
                    try {
                        jsCallback.apply(webview.getContext().getClass().getName());
                    } catch (JsCallback.JsCallbackException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 扫码
     * @param callbackStr
     */
    @JavascriptInterface
    public static void startQrcodeUI(final WebView webview, String callbackStr) {
        TLog.i("扫一扫!");
        // Scanning always goes through the MainUI instance, even when called from a ChildUI page;
        // with no MainUI the request is dropped and callbackStr is never called.
        if (MainUI.getInstance() != null)
            MainUI.getInstance().scan(webview, callbackStr);
    }

    /**
     * 获取极光推送的带服务器项目信息的ID
     */
    @JavascriptInterface
    public static String getJPushAliasID(final WebView webview) {
        // Returns the alias straight from WsApplication, so the script gets null when none is
        // held.
        return WsApplication.getAliasID();
    }

    /**
     * 获取百度的定位的带服务器项目信息
     */
    @JavascriptInterface
    public static String getBdLocation(final WebView webview) {
        BDLocation location = WsApplication.bdLocation;
        // Serializes the last stored location to JSON with fastjson, or returns null when none has
        // been stored yet.
        return location != null ? FastJsonUtils.toJsonString(location) : null;
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public static void shareSdk(final WebView webview, String title,
                                String description, String url, String shareImg,
                                String sharecallbackStr) {
        TLog.i("分享!");
        // The cast means this works only from a WsWebView; sharecallbackStr is handed on for
        // ShareSdkUtil to call.
        ShareSdkUtil.showShareV2((WsWebView) webview, webview.getContext(), title, description, url,
                shareImg, sharecallbackStr);
    }

    /*************************************************************************************/

    /**
     * wxpay() 下单后发起微信支付
     * @param webview
     */
    @JavascriptInterface
    public static void wxpay(final WebView webview, final String orderId,
                             final String userid, final String platType, final String mallType,
                             final String callbackfn) {
        // The order request is a blocking HTTP call, so it runs on a new thread; every reply to
        // script is posted to the UI thread because callFunction loads a URL into the view.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = Net.getHost() + "/order/munifiedOrder.do";
                // Posts the four fields in the listed order, pairing userid, orderid, plattype and
                // malltype with the values that follow.
                JSONObject jsonparams = HttpPostClient.sendReqJson(url,
                        new String[]{"userid", "orderid", "plattype",
                                "malltype"}, userid, orderId, "0", mallType);
                // Only a reply whose type is the string "1" starts payment, with its data object
                // as the pay request; a null reply, a missing type or any other value sends -1 to
                // callbackfn instead.
                if (jsonparams != null && jsonparams.get("type") != null
                        && jsonparams.getString("type").equals("1")) {
                    WsApplication.getInstance().sendWxpay(
                            jsonparams.getJSONObject("data"), new IPayCallback() {

                                @Override
                                public void result(final int cmd, String code) {
                                    TaskExecutor.runTaskOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // cmd is the payment result code, passed as a quoted
                                            // string: 0 becomes callbackfn('0').
                                            if (callbackfn != null)
                                                ((WsWebView) webview)
                                                        .callFunction(callbackfn,
                                                                String.valueOf(cmd));
                                        }
                                    });
                                }
                            });
                } else {
                    TaskExecutor.runTaskOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (callbackfn != null)
                                ((WsWebView) webview).callFunction(callbackfn, "-1");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * wxpay2() 用JSON字符串参数发起微信支付
     * @param webview
     */
    @JavascriptInterface
    public static void wxpay2(final WebView webview, String jsonStr,
                              final String jsCallbackStr) {
        // The parsed JSON goes to sendWxpay as is, so it must already hold the pay request fields;
        // unlike wxpay, no server order call is made.
        JSONObject jsonparams = JSONObject.parseObject(jsonStr);
        Toast.makeText(webview.getContext(), "wxpay2内收到2:" + jsonparams.toJSONString(),
                Toast.LENGTH_SHORT).show();
        WsApplication.getInstance().sendWxpay(jsonparams,
                new IPayCallback() {

                    @Override
                    public void result(final int cmd, String code) {
                        TaskExecutor.runTaskOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (jsCallbackStr != null)
                                    ((WsWebView) webview).callFunction(jsCallbackStr,
                                            String.valueOf(cmd));
                            }
                        });
                    }
                });
    }

    /**
     * wxpay3() 用JSON对象参数发起微信支付
     * @param webview
     */
    @JavascriptInterface
    public static void wxpay3(final WebView webview,
                              JSONObject jsonparams, final String jsCallbackStr) {
        // Same as wxpay2, except that it takes an already parsed object and shows no toast.
        WsApplication.getInstance().sendWxpay(jsonparams,
                new IPayCallback() {

                    @Override
                    public void result(final int cmd, String code) {
                        TaskExecutor.runTaskOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (jsCallbackStr != null)
                                    ((WsWebView) webview).callFunction(jsCallbackStr,
                                            String.valueOf(cmd));
                            }
                        });
                    }
                });
    }

    /**
     * 切换用户调用（登出）
     * @param webview
     */
    public static void logout(WebView webview) {
        // Clears stored preferences for the context first, then asks WsApplication to show login.
        SharedPreferencesUtil.clearSharedPreferences(webview.getContext());
        WsApplication.getInstance().toLogin(true);
    }

    /**
     * 启动新的页面
     * @param webview
     */
    public static void startNewPage(WebView webview, String url, String params) {
        // Opens a new WebUI activity and passes url and params as extras for it to read.
        Intent intent = new Intent(webview.getContext(), WebUI.class);
        intent.putExtra("url", url);
        intent.putExtra("params", params);
        webview.getContext().startActivity(intent);
    }

    /**
     * Shows the host's progress dialog only when the host is a BaseFragmentUI or BaseUI; other
     * hosts get nothing. hideCustomDialog is the matching call.
     */
    private static void showCustomDialog(WebView webview) {
        Context ctx = webview.getContext();
        if (ctx instanceof BaseFragmentUI) {
            BaseFragmentUI main = (BaseFragmentUI) ctx;
            if (main != null) main.showCustomDialog();
        } else if (ctx instanceof BaseUI) {
            BaseUI main = (BaseUI) ctx;
            if (main != null) main.showCustomDialog();
        }
    }

    private static void hideCustomDialog(WebView webview) {
        Context ctx = webview.getContext();
        if (ctx instanceof BaseFragmentUI) {
            BaseFragmentUI main = (BaseFragmentUI) ctx;
            if (main != null) main.dismissCustomDialog();
        } else if (ctx instanceof BaseUI) {
            BaseUI main = (BaseUI) ctx;
            if (main != null) main.dismissCustomDialog();
        }
    }


    /**
     * wxlogin() 微信登录
     * @param webview
     */
    public static void wxlogin(final WebView webview,
                               final String jsCallback) {
        // The dialog shown here is only hidden inside the login callback, so it stays up until
        // WsApplication reports a result.
        showCustomDialog(webview);
        WsApplication.getInstance().toWxLogin(new ILoginCallback() {

            @Override
            public void result(int cmd, final String code) {
                TLog.i("cmd:" + cmd + ",code:" + code);
                // The login result may arrive off the UI thread, so dismissing the dialog is
                // posted there.
                TaskExecutor.runTaskOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideCustomDialog(webview);
                        TLog.i("code:" + code);
                        DeviceUtils.getDeviceId();
                    }
                });

                return;
            }

        });
    }

    /**********************************************************************************************/

    public static void alipay(final WebView webview, final String orderNo,
                              final String fee, final String title, final String desc,
                              final String notifyurl, final JsCallback callfn) {
        // orderNo, fee, title and notifyurl are required, while desc may be blank; if any required
        // one is blank, callfn gets -1 and an error message and no payment starts.
        if (StringUtils.hasBlank(orderNo, fee, title, notifyurl)) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callfn != null) {
                        try {
                            callfn.apply("-1", "参数为空");
                        } catch (JsCallback.JsCallbackException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Payment always runs against the MainUI instance, not the page's own
                    // activity.
                    PayApiUtils.payByAlipay(MainUI.getInstance(), orderNo, fee, title,
                            desc, notifyurl, new IWebCallback() {

                                @Override
                                public void callback(Object... obj) {
                                    // Forwards the first result value as a string when there is
                                    // one, and otherwise calls callfn with no arguments.
                                    if (obj != null && obj.length > 0) {
                                        if (callfn != null) {
                                            try {
                                                callfn.apply(obj[0].toString());
                                            } catch (JsCallback.JsCallbackException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (callfn != null) {
                                            try {
                                                callfn.apply();
                                            } catch (JsCallback.JsCallbackException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                }
            });
        }
    }


    /**********************************************************************************************/

    /**
     * 获取设备信息
     * @param webview
     * @param jsCallback
     */
    public static void getDevInfo(final WebView webview,
                                  final JsCallback jsCallback) {
        // After a delay of 10, answers on the UI thread with the device ID and the fixed value
        // "2"; jsCallback must not be null.
        TaskExecutor.scheduleTaskOnUiThread(10, new Runnable() {
            @Override
            public void run() {
                try {
                    jsCallback.apply(DeviceUtils.getDeviceId(), "2");
                } catch (JsCallback.JsCallbackException je) {
                    je.printStackTrace();
                }
            }
        });

    }

    /**
     * toMain() 执行跳转到主页面
     * @param webView
     */
    public static void toMain(WebView webView) {
        WsApplication.getInstance().toMain();
    }

    // 提示
    public static void toast(WebView webview, String message, int isShowLong) {
        // isShowLong goes straight to Toast as its duration, so callers pass Toast.LENGTH_SHORT
        // (0) or Toast.LENGTH_LONG (1).
        Toast.makeText(webview.getContext(), message, isShowLong).show();
    }

    // 测试传参数的处理耗时
    public static void testLossTime(WebView webview, long timeStamp) {
        // timeStamp is milliseconds since the epoch; a stamp taken 35 ms earlier shows an alert
        // reading 35.
        long elapsed = System.currentTimeMillis() - timeStamp;
        alert(webview, String.valueOf(elapsed));
    }

    public static void alert(WebView webview, String message) {
        // A modal dialog with a single OK button; setCancelable(false) means the back key or an
        // outside tap does not close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(webview
                .getContext());
        builder.setTitle("what app");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    public static void onJsAlert(WebView webview, String message) {
        // Unlike alert, this shows the message as a toast through ToastUtil and ignores the view.
        ToastUtil.show(message);
    }

    public static void alert(WebView webview, int msg) {
        alert(webview, String.valueOf(msg));
    }

    public static void alert(WebView webview, boolean msg) {
        alert(webview, String.valueOf(msg));
    }

    public static int getOsSdk(WebView webview) {
        // Returns the device's API level so page script can branch on platform version.
        return Build.VERSION.SDK_INT;
    }

    /** 设置键值 **/
    public static int setKeyValue(WebView webview, String key, String val) {
        // Always returns 0; val is stored as a string under key, and getValueByKey reads it back.
        SharedPreferencesUtil.putString(key, val);
        return 0;
    }

    /** 设置白名单列表 **/
    public static int setWhiteList(WebView webview, String val) {
        // Stores the whole list as one string under WHITEURL_LIST_JSON; nothing here checks that
        // it is JSON.
        SharedPreferencesUtil.putString("WHITEURL_LIST_JSON", val);
        return 0;
    }

    /** 根据键获取值 **/
    public static void getValueByKey(WebView webview, final String key,
                                    final JsCallback jsCallback) {
        // A key that was never set answers with an empty string rather than null.
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String value = SharedPreferencesUtil
                            .getString(key, "");
                    jsCallback.apply(value);
                } catch (JsCallback.JsCallbackException je) {
                    je.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭当前页面
     */
    public static void goBack(WebView view) {
        // Finishes any host activity, unlike close, which only finishes a ChildUI; page history is
        // not consulted.
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            activity.finish();
        }
    }

    public static void back(WebView view) {
        TLog.i("webview goback!:" + view.canGoBack());
        // Steps back in the page history only; at the first page nothing happens and the activity
        // stays open.
        if (view.canGoBack()) view.goBack();
    }

    /**
     * Sample value type that retJavaObject returns inside a list; only its public fields carry
     * data.
     */
    public static class RetJavaObj {
        public int intField;
        public boolean boolField;
        public String strField;

    }

    /**
     * 视图传过来的参数Java对象，返回第一个键值对
     * @param jo
     * @return
     */
    public static String passJson2Java(WebView view, JSONObject jo) {
        // Returns "key: value" for the first key the iterator yields, so {"a":1} gives "a: 1" and
        // an empty object gives null; with several keys, the one returned depends on the object's
        // map order.
        Iterator<String> iterator = jo.keySet().iterator();
        String res = null;
        while (iterator.hasNext()) {
            String key = iterator.next();
            res = key + ": " + jo.getString(key);
            break;
        }
        return res;
    }

    /**
     * 往视图传递参数Java对象
     * @param jo
     * @return
     */
    public static JSONObject retBackPassJson(WebView view, JSONObject jo) {
        // Hands the same object back unchanged.
        return jo;
    }

    /**
     * JS参数传进来的是基本类型（Integer String bool等），基本类型直接转
     * @param val
     * @return
     */
    public static int overloadMethod(WebView view, int val) {
        // Echoes the int; the String overload below does the same for text.
        return val;
    }

    public static String overloadMethod(WebView view, String val) {
        return val;
    }

    /**
     * 返回Java对象列表给JS
     * @return
     */
    public static List<RetJavaObj> retJavaObject(WebView view) {
        // Builds a one-element list holding fixed sample values.
        RetJavaObj obj = new RetJavaObj();
        obj.intField = 1;
        obj.strField = "mine str";
        obj.boolField = true;
        List<RetJavaObj> rets = new ArrayList<RetJavaObj>();
        rets.add(obj);
        return rets;
    }

    public static void delayJsCallBack(WebView view, int ms, final String backMsg,
                                       final JsCallback jsCallback) {
        // ms is taken as seconds and multiplied by 1000, so 3 waits 3000 ms before backMsg is
        // sent; jsCallback must not be null.
        TaskExecutor.scheduleTaskOnUiThread(ms * 1000, new Runnable() {
            @Override
            public void run() {
                try {
                    jsCallback.apply(backMsg);
                } catch (JsCallback.JsCallbackException je) {
                    je.printStackTrace();
                }
            }
        });
    }

    /**
     * 测试传递long型的值是否会溢出
     * @param tms
     * @return
     */
    public static long passLongType(WebView view, long tms) {
        // Echoes the long so the caller can compare it with what it sent.
        return tms;
    }
}
