/*
 * Base for the Robolectric tests: it resets shared statics, launches MainUI, and drives the main
 * Looper by hand. It plays the page's script by sending prompt messages to the web view's chrome
 * client, and it reads the answers back from the javascript: URLs the view loads. Tests call
 * startMain first, then call, and check with lastUrl or callback; waitFor keeps the UI thread
 * running while other threads finish their work.
 */
package com.torrito.wsapp.lyhht;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torrito.wsapp.lyhht.ui.MainUI;
import com.torrito.wsapp.lyhht.ui.web.WsWebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts MainUI as the launcher does and talks to its home page as the injected script would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<MainUI> mainController;
    protected MainUI main;
    protected WsWebView home;

    /**
     * Runs before every subclass test because these statics outlive a single test and would
     * otherwise carry a foreground flag, a location or an installed-app flag into the next one.
     */
    @Before
    public void resetStatics() {
        MainUI.isFront = false;
        MainUI.instance = null;
        WsApplication.bdLocation = null;
        WXAPIFactory.wxAppInstalled = false;
    }

    protected void startMain() {
        mainController = Robolectric.buildActivity(MainUI.class).setup();
        main = mainController.get();
        // Runs the tasks that start-up posted to the main Looper, so the first page load has
        // happened before the web view is looked up.
        idle();
        home = main.findViewById(R.id.ws_webview);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the UI thread until done, while background threads work */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each moving the main Looper's clock 100 ms and sleeping 20 ms of real
        // time: about 30 s of UI time and at least 6 s of wall time before failing.
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** demo.method(...) as the page's script sends it: JS type, value, JS type, value... */
    public static JSONObject call(WebView view, String method, Object... typesAndValues) {
        JSONArray types = new JSONArray();
        JSONArray args = new JSONArray();
        // Values are read in pairs, so the argument count must be even; call(v, "m", "string",
        // "a") sends types ["string"] and args ["a"].
        for (int i = 0; i < typesAndValues.length; i += 2) {
            types.add(typesAndValues[i]);
            args.add(typesAndValues[i + 1]);
        }
        String message = new JSONObject().fluentPut("method", method).fluentPut("types", types)
                .fluentPut("args", args).toJSONString();
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(((WsWebView) view).chromeClient.onJsPrompt(view, "", message, "", result));
        return JSONObject.parseObject(result.getStringResult());
    }

    /** what the page's callback number id was called with, when the page's last URL is that call */
    public static String callback(WebView view, int id) {
        String url = lastUrl(view);
        String head = "javascript:demo.callback(" + id + ",";
        // For the last URL javascript:demo.callback(1,["6001"]), the head is cut and the closing
        // parenthesis dropped, leaving ["6001"]; any other URL gives null.
        return url.startsWith(head) ? url.substring(head.length(), url.length() - 1) : null;
    }

    public static String lastUrl(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    public static Intent nextStarted() {
        // Takes the next recorded startActivity intent off the queue, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
