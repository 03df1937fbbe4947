/*
 * Covers how web views route URLs. From a MainUI tab, links open ChildUI and the login URL opens
 * WebUI. Inside ChildUI some URLs load in place and others open a screen for a result that may ask
 * for a reload. Also covers the 404 page, the title bar and back handling.
 */
package com.torrito.wsapp.lyhht.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.torrito.wsapp.lyhht.AppTestCase;
import com.torrito.wsapp.lyhht.R;
import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.ui.web.WsWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ChildUITest extends AppTestCase {

    private static final String DETAIL = "http://shop.example/shopPro/goods/detail.do?id=7";

    /**
     * Opens ChildUI on the given URL through its url extra and runs the work posted during
     * start-up.
     */
    private ChildUI startChild(String url) {
        ChildUI child = Robolectric.buildActivity(ChildUI.class,
                new Intent().putExtra("url", url)).setup().get();
        idle();
        return child;
    }

    @Test
    public void linksFromATabOpenChildPagesAndErrorsShowThe404Page() {
        startMain();
        // true means the view client handled the link itself instead of letting the tab load it.
        assertTrue(home.viewClient.shouldOverrideUrlLoading(home, DETAIL));
        Intent child = nextStarted();
        assertEquals(ChildUI.class.getName(), child.getComponent().getClassName());
        assertEquals(DETAIL, child.getStringExtra("url"));

        home.viewClient.shouldOverrideUrlLoading(home, Net.getHost() + "/app/tologin.do");
        Intent login = nextStarted();
        assertEquals(WebUI.class.getName(), login.getComponent().getClassName());
        assertEquals(Net.getLoginUrl(), login.getStringExtra("url"));

        // An error on the tab's own URL replaces the page with the bundled 404 page and shows a
        // toast.
        home.viewClient.onReceivedError(home, -2, "offline", Net.getTab1Url());
        assertEquals("file:///android_asset/404.html", lastUrl(home));
        assertEquals("网络中断了！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void childPageLoadsNoJumpUrlsInPlaceAndOpensOthersForResult() {
        ChildUI child = startChild(DETAIL);
        WsWebView web = child.findViewById(R.id.ws_webview);
        assertEquals(DETAIL, lastUrl(web));
        assertEquals(View.VISIBLE, child.findViewById(R.id.title_bar).getVisibility());

        String address = Net.getHost() + "/address/addressListForSelect.do";
        // The address-selection URL loads in the same view and starts no screen.
        web.viewClient.shouldOverrideUrlLoading(web, address);
        assertEquals(address, lastUrl(web));
        assertNull(nextStarted());

        String order = Net.getHost() + "/order/confirm.do";
        web.viewClient.shouldOverrideUrlLoading(web, order);
        ShadowActivity.IntentForResult opened = shadowOf(child).getNextStartedActivityForResult();
        // The order page is opened for a result under request code 11.
        assertEquals(11, opened.requestCode);
        assertEquals(order, opened.intent.getStringExtra("url"));

        // the opened page closes asking for a refresh
        shadowOf(child).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("refresh", 1));
        // Exactly one reload is expected.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void titleBarHiddenForNoTitlePagesAndBackGoesBackThenCloses() {
        ChildUI child = startChild(Net.getHost() + "/app/goodsActivity.htm?id=3");
        // This URL opens without the title bar.
        assertEquals(View.GONE, child.findViewById(R.id.title_bar).getVisibility());
        WsWebView web = child.findViewById(R.id.ws_webview);
        shadowOf(web).setCanGoBack(true);
        // With history available, the back button steps back in the web view instead of closing.
        child.findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // With no history, the Back key finishes ChildUI.
        child.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(child.isFinishing());
    }
}
