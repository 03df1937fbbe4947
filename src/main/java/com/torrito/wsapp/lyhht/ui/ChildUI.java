/*
 * Shows the URL from the "url" extra in a WsWebView under a title bar whose text follows the page
 * title, which arrives through Activity.setTitle and onTitleChanged. The title bar is hidden when
 * the URL contains any key of Net.noTitleListMap. The back button and the hardware back key first
 * step back through web history, then close. A static handle points to the most recently resumed
 * ChildUI, and a matching activity result reloads the page.
 */
package com.torrito.wsapp.lyhht.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torrito.wsapp.lyhht.R;
import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.ui.base.BaseUI;
import com.torrito.wsapp.lyhht.ui.web.WsWebView;

/**
 * 网页链接打开的子页面
 */
public class ChildUI extends BaseUI {

    /**
     * The most recently resumed instance; it stays set while that instance is paused and is
     * cleared only when it is destroyed.
     */
    private static ChildUI instance;

    String url;
    WsWebView webView;
    TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child);
        url = getIntent().getStringExtra("url");

        webView = findViewById(R.id.ws_webview);
        titleTv = findViewById(R.id.title_tv);
        // Plain substring test against every key; one match hides the bar. A null url never
        // matches and also leaves the web view empty.
        for (String key : Net.noTitleListMap.keySet()) {
            if (url != null && url.contains(key)) {
                findViewById(R.id.title_bar).setVisibility(View.GONE);
            }
        }
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the handle only when it still points here, so destroying an older ChildUI does
        // not unregister a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public static ChildUI getInstance() {
        return instance;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    /**
     * 网页能后退就后退, 否则关闭
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Consuming the key stops the default back action from finishing the activity while
            // web history remains.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 打开的子页面关闭并要求刷新
        if (requestCode == 11 && resultCode == RESULT_OK && data != null
                && data.getIntExtra("refresh", 0) == 1) {
            webView.reload();
        }
    }
}
