/*
 * Exercises the app's JavaScript bridge the way a loaded page would, by calling bridge methods by
 * name on a real web view inside Robolectric activities. Arguments go as pairs of a type name and
 * a value, with a function argument given as a callback number. A direct call answers a JSON
 * object that carries code 200 and a result, or code 500 when the call fails. Asynchronous results
 * reach the page's numbered callbacks as JSON array strings, so the tests advance the main looper
 * before reading them. The tests cover script injection, stored values, type conversion, errors,
 * messages, navigation, device data and logout.
 */
package com.torrito.wsapp.lyhht.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrito.wsapp.lyhht.AppTestCase;
import com.torrito.wsapp.lyhht.R;
import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.ui.ChildUI;
import com.torrito.wsapp.lyhht.ui.MainUI;
import com.torrito.wsapp.lyhht.ui.WebUI;
import com.torrito.wsapp.lyhht.util.DeviceUtils;
import com.torrito.wsapp.lyhht.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class JSBrideScopeTest extends AppTestCase {

    /**
     * Asserts code 200 first, so every use of this helper also checks that the call succeeded. The
     * value under result is returned as the JSON layer boxed it.
     */
    private static Object result(JSONObject answer) {
        assertEquals(200, answer.getIntValue("code"));
        return answer.get("result");
    }

    @Test
    public void pageGetsTheBridgeAndKeyValuesComeBackThroughCallbacks() {
        startMain();
        // The bridge script is expected only once progress reaches 100. After that, the last
        // loaded URL is a javascript: URL that wraps each bridge method, getValueByKey among them,
        // around call.
        home.chromeClient.onProgressChanged(home, 100);
        assertTrue(lastUrl(home).startsWith("javascript:"));
        assertTrue(lastUrl(home).contains("o.getValueByKey=function(){return call('getValueByKey',arguments);}"));

        // The write answers 0 at once. The stored value is read back asynchronously: getValueByKey
        // hands it to callback 0 as a one-element array, which is filled only after idling.
        assertEquals(0, result(call(home, "setKeyValue", "string", "USERUUID", "string", "u-1")));
        call(home, "getValueByKey", "string", "USERUUID", "function", 0);
        idle();
        assertEquals("[\"u-1\"]", callback(home, 0));

        // Checks the whitelist both before and after the change, so the no-jump result can only
        // come from setWhiteList. Its argument is one string holding a JSON array of paths without
        // the host.
        assertTrue(!Net.isNoJumpUrl(Net.getHost() + "/pay/cashier.do"));
        call(home, "setWhiteList", "string", "[\"pay/cashier.do\"]");
        assertTrue(Net.isNoJumpUrl(Net.getHost() + "/pay/cashier.do"));
    }

    @Test
    public void typesPassBothWaysAndPickTheOverload() {
        startMain();
        // The argument's type tag picks the overload, a number for one and a string for the other,
        // and each overload echoes what it gets.
        assertEquals(5, result(call(home, "overloadMethod", "number", 5)));
        assertEquals("x", result(call(home, "overloadMethod", "string", "x")));
        assertEquals(JSONArray.parseArray("[{\"intField\":1,\"strField\":\"mine str\",\"boolField\":true}]"),
                result(call(home, "retJavaObject")));
        // 3000000000 is above int's maximum of 2147483647, so the value survives only if the
        // bridge keeps a long both ways. It is read through Number because its boxed type is the
        // JSON layer's choice.
        assertEquals(3000000000L, ((Number) result(call(home, "passLongType", "number", 3000000000L))).longValue());
        JSONObject json = JSONObject.parseObject("{\"k\":\"v\"}");
        assertEquals("k: v", result(call(home, "passJson2Java", "object", json)));
        assertEquals(json, result(call(home, "retBackPassJson", "object", json)));

        // The callback is checked at 1900 ms and again after 100 ms more, which brackets the
        // 2-second delay: it is still null at 1900 and filled by 2000.
        call(home, "delayJsCallBack", "number", 2, "string", "late", "function", 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(callback(home, 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[\"late\"]", callback(home, 3));
    }

    @Test
    public void unknownMethodsWrongTypesAndFailuresAnswerAnError() {
        startMain();
        // An unknown name, a boolean for which no overload exists, and null where an object is
        // expected all answer 500 instead of throwing into the test.
        assertEquals(500, call(home, "noSuchMethod").getIntValue("code"));
        assertEquals(500, call(home, "overloadMethod", "boolean", true).getIntValue("code"));
        assertEquals(500, call(home, "passJson2Java", "null", null).getIntValue("code"));
        // A good call after the failures shows that an error leaves the bridge usable.
        assertEquals("y", result(call(home, "overloadMethod", "string", "y")));
    }

    @Test
    public void messagesShowToastsAndDialogs() {
        startMain();
        // toast, alertMsg and onJsAlert all surface as toasts, and an extra number argument to
        // toast still shows the same text.
        call(home, "toast", "string", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        call(home, "alertMsg", "string", "msg");
        assertEquals("msg", ShadowToast.getTextOfLatestToast());
        call(home, "onJsAlert", "string", "js alert");
        assertEquals("js alert", ShadowToast.getTextOfLatestToast());
        call(home, "toast", "string", "long", "number", 1);
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        // alert turns a number or a boolean into the dialog's text.
        call(home, "alert", "number", 42);
        assertEquals("42", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        call(home, "alert", "boolean", false);
        assertEquals("false", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Only that the message is all digits is checked, since its value depends on timing.
        call(home, "testLossTime", "number", System.currentTimeMillis());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().matches("\\d+"));
    }

    @Test
    public void pageControlClosesGoesBackAndOpensPages() {
        ChildUI child = Robolectric.buildActivity(ChildUI.class,
                new Intent().putExtra("url", Net.getHost() + "/goods/detail.do")).setup().get();
        WsWebView web = child.findViewById(R.id.ws_webview);
        // Closing with refresh ends the activity with RESULT_OK and refresh=1 in the result
        // intent.
        call(web, "closeAndRefresh");
        assertTrue(child.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        assertEquals(1, shadowOf(child).getResultIntent().getIntExtra("refresh", 0));

        // The shadow is told the view can go back before back is called, and exactly one goBack
        // must be recorded.
        shadowOf(web).setCanGoBack(true);
        call(web, "back");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        call(web, "toMain");
        assertEquals(MainUI.class.getName(), nextStarted().getComponent().getClassName());
        // Only the URL is checked in the started WebUI; the second argument is not asserted.
        call(web, "startNewPage", "string", "http://shop.example/help.htm", "string", "a=1");
        Intent page = nextStarted();
        assertEquals(WebUI.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.example/help.htm", page.getStringExtra("url"));

        // Without a url extra the page still builds, and close finishes it.
        ChildUI other = Robolectric.buildActivity(ChildUI.class, new Intent()).setup().get();
        call(other.findViewById(R.id.ws_webview), "close");
        assertTrue(other.isFinishing());
    }

    @Test
    public void deviceInfoAndLogout() {
        startMain();
        assertEquals(Build.VERSION.SDK_INT, result(call(home, "getOsSdk")));
        // Ten milliseconds of looper time are enough for the device info to reach callback 1 as
        // the device id followed by "2".
        call(home, "getDevInfo", "function", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(JSONArray.toJSONString(new Object[]{DeviceUtils.getDeviceId(), "2"}), callback(home, 1));
        call(home, "getCurUi", "function", 2);
        idle();
        assertEquals("[\"" + MainUI.class.getName() + "\"]", callback(home, 2));

        // With a token saved, loading the tab page sends it as the token header. Logout must then
        // clear USERUUID, finish main and open the login page in WebUI, and that page's load must
        // carry no token.
        SharedPreferencesUtil.putString("USERUUID", "u-1");
        SharedPreferencesUtil.putString("USER_APP_TOKEN", "t-1");
        home.loadUrl(Net.getTab1Url());
        assertEquals("t-1", shadowOf(home).getLastAdditionalHttpHeaders().get("token"));
        call(home, "logout");
        // The default is "", so the check passes whether logout removed the key or stored an empty
        // value.
        assertEquals("", SharedPreferencesUtil.getString("USERUUID", ""));
        assertTrue(main.isFinishing());
        Intent login = nextStarted();
        assertEquals(WebUI.class.getName(), login.getComponent().getClassName());
        assertEquals(Net.getLoginUrl(), login.getStringExtra("url"));
        WebView loginPage = Robolectric.buildActivity(WebUI.class, login).setup().get().findViewById(R.id.ws_webview);
        assertFalse(shadowOf(loginPage).getLastAdditionalHttpHeaders().containsKey("token"));
    }
}
