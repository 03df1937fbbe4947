/*
 * Handle for a JS function passed through the bridge. It holds the WebView weakly together with
 * the function's index in the bridge's cbs list, and apply calls injectedName.callback(index,
 * args) through a javascript: URL. Once the WebView has been collected, apply throws.
 */
package com.torrito.wsapp.lyhht.ui.web;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;

/**
 * 网页传来的JS函数, apply时在网页中回调它
 */
public class JsCallback {

    private final WeakReference<WebView> webViewRef;
    private final String injectedName;
    private final int index;

    public JsCallback(WebView webView, String injectedName, int index) {
        this.webViewRef = new WeakReference<>(webView);
        this.injectedName = injectedName;
        this.index = index;
    }

    public void apply(Object... args) throws JsCallbackException {
        WebView webView = webViewRef.get();
        if (webView == null) {
            throw new JsCallbackException("the WebView of the callback is gone");
        }
        // The args are serialized as one JSON array and become the function's arguments via
        // f.apply. If the page has reloaded since, cbs is empty and the call does nothing. Like
        // any WebView call, this must run on the WebView's thread.
        webView.loadUrl("javascript:" + injectedName + ".callback(" + index + "," + JSON.toJSONString(args) + ")");
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String msg) {
            super(msg);
        }
    }
}
