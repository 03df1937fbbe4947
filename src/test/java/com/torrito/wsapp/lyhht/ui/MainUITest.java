/*
 * Checks MainUI's tab bar and launch work: the first page, the location request and version check
 * at start, switching tabs by tap or by a tab URL from a page, and the first back press. The four
 * arrays are indexed by tab 0 to 3 and pair each tab's panel, label, icon view and selected icon.
 */
package com.torrito.wsapp.lyhht.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrito.wsapp.lyhht.AppTestCase;
import com.torrito.wsapp.lyhht.R;
import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.service.UpdateService;
import com.torrito.wsapp.lyhht.ui.web.WsWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainUITest extends AppTestCase {

    private static final int[] PANELS = {R.id.tab1_panel, R.id.tab2_panel, R.id.tab3_panel, R.id.tab4_panel};
    private static final int[] TEXTS = {R.id.tab1_tv, R.id.tab2_tv, R.id.tab3_tv, R.id.tab4_tv};
    private static final int[] IMAGES = {R.id.tab1_img, R.id.tab2_img, R.id.tab3_img, R.id.tab4_img};
    private static final int[] SELECTED = {R.drawable.icon_home_sel, R.drawable.icon_classify_sel,
            R.drawable.icon_shopcart_sel, R.drawable.icon_user_sel};

    @Test
    public void launchLoadsHomeAsksLocationAndChecksVersion() {
        startMain();
        assertEquals(Net.getTab1Url(), lastUrl(home));
        // The home web view must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, home.getSettings().getMixedContentMode());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // The version check runs as UpdateService with checkversion=1.
        assertEquals("1", service.getStringExtra("checkversion"));
    }

    @Test
    public void tappingTabsShowsEachOnceAndHighlightsIt() {
        startMain();
        String[] urls = {Net.getTab1Url(), Net.getTab2Url(), Net.getTab3Url(), Net.getTab4Url()};
        // Ends on tab 0, so the home tab is shown again after the others were created.
        for (int tab : new int[]{1, 2, 3, 0}) {
            main.findViewById(PANELS[tab]).performClick();
            idle();
            WsWebView shown = null;
            // The visible fragment's view is the tab's web view; hidden tabs are skipped.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    shown = (WsWebView) fragment.getView();
                }
            }
            assertEquals(urls[tab], lastUrl(shown));
            assertTabSelected(tab);
        }
        // Home still shows the first tab's URL, so coming back did not send it elsewhere.
        assertEquals(Net.getTab1Url(), lastUrl(home));
    }

    @Test
    public void tabUrlFromAPageSelectsThatTab() {
        startMain();
        String cart = Net.getTab3Url() + "?from=detail";
        // A cart-tab URL with a query is still recognised as that tab and handled by the view
        // client.
        assertTrue(home.viewClient.shouldOverrideUrlLoading(home, cart));
        idle();
        assertTabSelected(2);
        // Only home existed before, so the cart tab's fragment is second in the list, at index 1,
        // and it loads the full URL, query included.
        assertEquals(cart, lastUrl((WsWebView) main.getSupportFragmentManager().getFragments().get(1).getView()));

        // not in front: MainUI is started with the tab and comes up on it
        mainController.pause();
        home.viewClient.shouldOverrideUrlLoading(home, Net.getTab4Url());
        idle();
        Intent intent = nextStarted();
        assertEquals(MainUI.class.getName(), intent.getComponent().getClassName());
        // The index extra counts tabs from 1, so 4 is the fourth tab, checked below as index 3.
        assertEquals(4, intent.getIntExtra("index", 0));
        // Delivering the intent and resuming lets MainUI act on the index as it does when brought
        // back.
        mainController.newIntent(intent).resume();
        idle();
        assertTabSelected(3);
    }

    @Test
    public void firstBackPressAsksForASecond() {
        startMain();
        // onKeyDown returns true, consuming the first Back so the app stays open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次, 退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
    }

    private void assertTabSelected(int tab) {
        // Compares with the active color and the _sel drawables, so exactly the given tab must be
        // highlighted in both its label and its icon.
        int active = main.getResources().getColor(R.color.tab_menu_active);
        for (int i = 0; i < 4; i++) {
            TextView text = main.findViewById(TEXTS[i]);
            assertEquals(i == tab, text.getCurrentTextColor() == active);
            ImageView image = main.findViewById(IMAGES[i]);
            assertEquals(i == tab, shadowOf(image.getDrawable()).getCreatedFromResId() == SELECTED[i]);
        }
    }
}
