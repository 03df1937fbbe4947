/*
 * Starts the shop server, then launches whichever Activity the manifest marks as launcher, using
 * its launch Intent. It prints the screen's state: the Activity class, each tab's label with the
 * selected one marked, the web view's last URL and the first service started. Nothing is asserted;
 * the output is for reading.
 */
package com.torrito.wsapp.lyhht;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torrito.wsapp.lyhht.ui.web.WsWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * Starts the app on Robolectric, the host here: the shop stand-in, then the manifest's launcher,
 * and prints what the screen shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer shop = new ShopServer().start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher class is loaded by name and narrowed with asSubclass, so no
            // compile-time reference to it is needed.
            Activity ui = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            int active = app.getResources().getColor(R.color.tab_menu_active);
            int[] tabs = {R.id.tab1_tv, R.id.tab2_tv, R.id.tab3_tv, R.id.tab4_tv};
            System.out.println("screen: " + ui.getClass().getName());
            for (int i = 0; i < tabs.length; i++) {
                TextView tab = ui.findViewById(tabs[i]);
                System.out.println("tab" + (i + 1) + ": " + tab.getText()
                        + (tab.getCurrentTextColor() == active ? "  (selected)" : ""));
            }
            WsWebView webView = ui.findViewById(R.id.ws_webview);
            System.out.println("web view: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("started: " + shadowOf(app).getNextStartedService().getComponent().getClassName());
        } finally {
            // Stopped in finally, so a failure while launching or printing still releases the
            // server.
            shop.stop();
        }
    }
}
