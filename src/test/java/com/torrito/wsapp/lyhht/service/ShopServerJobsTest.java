/*
 * Exercises the jobs that talk to the local shop server: re-login of a saved user, the version
 * check in UpdateService, the update download in NewVersionUI, and HttpPostClient with no server.
 * Each test gets a fresh ShopServer in startShop and stops it in stopShop. Server state is set
 * with addUser and setVersion before the app acts.
 */
package com.torrito.wsapp.lyhht.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.torrito.wsapp.lyhht.AppTestCase;
import com.torrito.wsapp.lyhht.R;
import com.torrito.wsapp.lyhht.net.HttpPostClient;
import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.ui.NewVersionUI;
import com.torrito.wsapp.lyhht.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import shopserver.ShopServer;

public class ShopServerJobsTest extends AppTestCase {

    /**
     * The download payload; the saved file must match it byte for byte.
     */
    private static final byte[] APK = "apk bytes".getBytes();
    private ShopServer shop;

    @Before
    public void startShop() throws Exception {
        shop = new ShopServer().start();
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    @Test
    public void savedUserLogsInAgainAndTheCookieReachesTheWebViews() throws Exception {
        shop.addUser("u-1", "7");
        SharedPreferencesUtil.putString("USERUUID", "u-1");
        startMain();
        // String.valueOf turns a missing cookie into "null", so the check keeps polling instead of
        // failing; success means the session cookie reached CookieManager for the host.
        waitFor(() -> String.valueOf(CookieManager.getInstance().getCookie(Net.getHost())).contains("JSESSIONID="));
    }

    @Test
    public void unknownUserSeesTheServersMessage() throws Exception {
        // This id is never added to the shop, so the server's failure message is expected as a
        // toast.
        SharedPreferencesUtil.putString("USERUUID", "gone");
        startMain();
        waitFor(() -> "登录已失效, 请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * One version check: it starts UpdateService with checkversion=1, waits until the service
     * stops itself, and returns the Activity it started, or null.
     */
    private Intent checkVersion() throws Exception {
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class,
                new Intent().putExtra("checkversion", "1")).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        return nextStarted();
    }

    @Test
    public void newerVersionOpensNewVersionUIAndTheSameOneNothing() throws Exception {
        shop.setVersion(1, "1.0", "当前版本", APK);
        // The test expects version code 1 to open nothing and code 2 to open NewVersionUI with its
        // name and notes.
        assertNull(checkVersion());

        shop.setVersion(2, "2.0", "修复了问题", APK);
        Intent intent = checkVersion();
        assertEquals(NewVersionUI.class.getName(), intent.getComponent().getClassName());
        NewVersionUI ui = Robolectric.buildActivity(NewVersionUI.class, intent).setup().get();
        assertEquals("版本号2.0", ((TextView) ui.findViewById(R.id.versionname_tv)).getText().toString());
        assertEquals("修复了问题", ((TextView) ui.findViewById(R.id.version_tv)).getText().toString());
        ui.findViewById(R.id.cancel_btn).performClick();
        assertTrue(ui.isFinishing());
    }

    @Test
    public void updateDownloadsWithProgressThenAsksToInstall() throws Exception {
        shop.setVersion(2, "2.0", "修复了问题", APK);
        Intent intent = checkVersion();
        NewVersionUI ui = Robolectric.buildActivity(NewVersionUI.class, intent).setup().get();
        ui.findViewById(R.id.update_btn).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // A one-slot array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        // nextStarted removes each recorded start, so a non-VIEW start seen while polling is
        // dropped.
        waitFor(() -> (install[0] = nextStarted()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals(100, progress.getProgress());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Uri apk = install[0].getData();
        assertEquals("com.torrito.wsapp.lyhht.fileProvider", apk.getAuthority());
        // The saved file is expected under the cache's download folder, named by the Uri's last
        // path segment.
        File file = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "download"),
                apk.getLastPathSegment());
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedDownloadShowsADialog() throws Exception {
        // A Version is built by hand, skipping the check, with a download path the test expects to
        // fail.
        Version version = new Version();
        version.versionname = "3.0";
        version.downloadurl = Net.getHost() + "/download/missing.apk";
        NewVersionUI ui = Robolectric.buildActivity(NewVersionUI.class,
                new Intent().putExtra("version", version)).setup().get();
        ui.findViewById(R.id.update_btn).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> "下载失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The progress dialog must be closed once the failure dialog is up.
        assertFalse(progress.isShowing());
    }

    @Test
    public void postAnswersNullWhenTheServerIsDown() {
        String port = System.getProperty("http.proxyPort");
        shop.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        assertNull(HttpPostClient.sendReqJson(Net.getHost() + "/app/version.do", new String[]{"plattype"}, "0"));
    }
}
