/*
 * Base for the tab fragments. Each inflates a WsWebView, registers itself with it, and loads
 * either a URL passed earlier through fillContent or the subclass's getTabUrl(). fillContent loads
 * at once when the view exists and otherwise saves the URL for onCreateView.
 */
package com.torrito.wsapp.lyhht.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrito.wsapp.lyhht.R;
import com.torrito.wsapp.lyhht.ui.web.WsWebView;

/**
 * 一个tab页: 一个WsWebView加载该tab的地址
 */
public abstract class BaseFragment extends Fragment {

    protected WsWebView webView;
    /**
     * URL waiting for onCreateView. It is not cleared after use, so a recreated view loads it
     * again instead of the tab URL.
     */
    private String url;

    /**
     * 该tab的地址
     */
    protected abstract String getTabUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tab1_fgt, container, false);
        webView = view.findViewById(R.id.ws_webview);
        webView.setCurFragment(this);
        webView.loadUrl(url != null ? url : getTabUrl());
        return view;
    }

    /**
     * 有地址时加载该地址, 页面还没建好时建好后加载
     */
    public void fillContent(String url) {
        // A null url with a live view goes to the else branch and resets the pending URL to null,
        // so the next onCreateView falls back to getTabUrl().
        if (url != null && webView != null) {
            webView.loadUrl(url);
        } else {
            this.url = url;
        }
    }
}
