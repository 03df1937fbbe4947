/*
 * Checks the page calls that use the device: QR scanning through CaptureActivity with its camera
 * permission, the share sheet, and location read from LocationManager once permission is granted.
 * Each test starts MainUI, makes the call, plays the system's side, such as an Activity result or
 * a permission answer, and reads the page's answer.
 */
package com.torrito.wsapp.lyhht.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.torrito.wsapp.lyhht.AppTestCase;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class DeviceJobsTest extends AppTestCase {

    @Test
    public void scanWithCameraPermissionAnswersThePage() {
        // Granting before MainUI starts means the scanner opens straight away, with no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startMain();
        call(home, "startQrcodeUI", "string", "onScan");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "HELLO-42"));
        assertEquals("javascript:onScan('HELLO\\u002d42')", lastUrl(home));
    }

    @Test
    public void scanWithoutPermissionAsksAndADenialIsShown() {
        startMain();
        call(home, "startQrcodeUI", "string", "onScan");
        // Without the grant, the call asks for CAMERA instead of opening the scanner.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // The denial is answered with the request code MainUI used, taken from the recorded
        // request.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The toast text begins with a space.
        assertEquals(" no Permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensTheShareSheetThenCallsBack() {
        startMain();
        call(home, "shareSdk", "string", "好物", "string", "特价", "string", "http://shop.example/g/1.htm",
                "string", "http://shop.example/g/1.png", "string", "onShare");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose text carries the title and the link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("好物") && text.contains("http://shop.example/g/1.htm"));
        // onShare is called with no arguments right after the sheet opens.
        assertEquals("javascript:onShare()", lastUrl(home));
    }

    @Test
    public void locationComesFromTheDeviceOnceGranted() {
        startMain();
        // resetStatics set bdLocation to null, so before any grant the result is null.
        assertNull(call(home, "getBdLocation").get("result"));

        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(31.23);
        position.setLongitude(121.47);
        position.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow LocationManager returns this position as the GPS last known location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
        // The test answers request code 10 as granted for coarse location, and that answer makes
        // MainUI read the device position.
        main.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        JSONObject location = JSONObject.parseObject(call(home, "getBdLocation").getString("result"));
        // The coordinates must pass through unchanged, within 1e-9.
        assertEquals(31.23, location.getDoubleValue("latitude"), 1e-9);
        assertEquals(121.47, location.getDoubleValue("longitude"), 1e-9);
    }
}
