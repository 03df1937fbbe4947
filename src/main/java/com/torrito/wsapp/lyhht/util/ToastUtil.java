/*
 * Shows a short toast through the application object, so no Activity context is needed.
 */
package com.torrito.wsapp.lyhht.util;

import android.widget.Toast;

import com.torrito.wsapp.lyhht.WsApplication;

public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(WsApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
