/*
 * Keeps every value in one private preferences file. getString and putString use the WsApplication
 * instance, while clearSharedPreferences uses the context it is given.
 */
package com.torrito.wsapp.lyhht.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrito.wsapp.lyhht.WsApplication;

public class SharedPreferencesUtil {

    /**
     * Single file shared by all keys, including WsApplication's registration ID.
     */
    private static final String NAME = "lyhht";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences(WsApplication.getInstance()).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background, but a following getString already sees the new
        // value.
        getPreferences(WsApplication.getInstance()).edit().putString(key, value).apply();
    }

    public static void clearSharedPreferences(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
