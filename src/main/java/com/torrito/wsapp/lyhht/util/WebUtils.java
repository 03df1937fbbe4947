/*
 * Posts form fields through HttpPostClient, then copies every cookie string gathered in the list
 * into the WebView CookieManager under the same URL, so pages the WebView loads next share the
 * session the post began.
 */
package com.torrito.wsapp.lyhht.util;

import android.webkit.CookieManager;

import com.alibaba.fastjson.JSONObject;
import com.torrito.wsapp.lyhht.net.HttpPostClient;

import java.util.ArrayList;
import java.util.List;

public class WebUtils {

    /**
     * 发送请求, 并把应答设置的cookie交给WebView
     */
    public static JSONObject sendReqJson(String url, String[] names, String... values) {
        List<String> cookies = new ArrayList<>();
        JSONObject obj = HttpPostClient.sendReqJson(url, cookies, names, values);
        CookieManager cookieManager = CookieManager.getInstance();
        for (String cookie : cookies) {
            cookieManager.setCookie(url, cookie);
        }
        // flush writes the cookies to storage now rather than on the store's own schedule.
        cookieManager.flush();
        return obj;
    }
}
