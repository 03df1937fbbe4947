/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.torrito.wsapp.lyhht.util;

import android.util.Log;

public class TLog {

    private static final String TAG = "lyhht";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
