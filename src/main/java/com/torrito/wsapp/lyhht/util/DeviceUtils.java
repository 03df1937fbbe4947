/*
 * Returns the device's ANDROID_ID through the application's ContentResolver; needs
 * WsApplication.onCreate to have run.
 */
package com.torrito.wsapp.lyhht.util;

import android.provider.Settings;

import com.torrito.wsapp.lyhht.WsApplication;

public class DeviceUtils {

    public static String getDeviceId() {
        return Settings.Secure.getString(WsApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
