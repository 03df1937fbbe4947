/*
 * Loads the url from the intent extra "url" into the WsWebView of activity_tab1_fgt. initParams
 * can run before setContentView because it needs only the intent. When no url is given, nothing is
 * loaded.
 */
package com.torrito.wsapp.lyhht.ui;

import android.os.Bundle;

import com.torrito.wsapp.lyhht.R;
import com.torrito.wsapp.lyhht.ui.base.BaseUI;
import com.torrito.wsapp.lyhht.ui.web.WsWebView;

public class WebUI extends BaseUI {

    String url = "";

    WsWebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initParams();

        setContentView(R.layout.activity_tab1_fgt);

        initViews();
        initEvent();
        fillContent();
    }

    public void initParams() {
        url = getIntent().getStringExtra("url");
    }

    public void initEvent() {
    }

    public void initViews() {
        webView = findViewById(R.id.ws_webview);
    }

    public void fillContent() {
        if (url != null) {
            webView.loadUrl(url);
        }
    }

}
