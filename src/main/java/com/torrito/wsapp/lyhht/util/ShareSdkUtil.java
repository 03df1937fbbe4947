/*
 * Shares web content through Android's chooser as plain text: title, description, URL and an
 * optional image URL, one per line. When a callback name is given, the WsWebView is then asked to
 * call it.
 */
package com.torrito.wsapp.lyhht.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torrito.wsapp.lyhht.ui.web.WsWebView;

public class ShareSdkUtil {

    /**
     * 用系统的分享面板分享网页内容, 然后回调网页
     */
    public static void showShareV2(WsWebView webView, Context context, String title, String description,
                                   String url, String shareImg, String callback) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url
                + (StringUtils.isNotBlank(shareImg) ? "\n" + shareImg : ""));
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            // NEW_TASK is needed when the context is not an Activity, for example the Application.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        // The callback runs right after the chooser is started, not when sharing finishes, so the
        // page cannot tell whether anything was shared.
        if (StringUtils.isNotBlank(callback)) {
            webView.callFunction(callback);
        }
    }
}
