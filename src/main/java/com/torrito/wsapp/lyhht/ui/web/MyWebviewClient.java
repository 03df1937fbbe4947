/*
 * Decides what happens when a page in the app's web view navigates. Login URLs go to the native
 * login flow, and tab URLs switch the MainUI tab. Page-like URLs open in a ChildUI, and everything
 * else loads in place. Failed loads are replaced with a bundled error page. Matching is by
 * substring, so a suffix or extension anywhere in the URL, query included, counts.
 */
package com.torrito.wsapp.lyhht.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrito.wsapp.lyhht.WsApplication;
import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.ui.ChildUI;
import com.torrito.wsapp.lyhht.ui.MainUI;
import com.torrito.wsapp.lyhht.ui.base.BaseFragmentUI;
import com.torrito.wsapp.lyhht.util.TLog;
import com.torrito.wsapp.lyhht.util.TaskExecutor;

@SuppressLint("NewApi")
public class MyWebviewClient extends WebViewClient {

    /**
     * Set only when the context is a BaseFragmentUI; it is null otherwise, and then no error toast
     * is shown.
     */
    BaseFragmentUI activity;
    Context context;

    public MyWebviewClient(Context context) {
        this.context = context;
        if (context instanceof BaseFragmentUI)
            activity = (BaseFragmentUI) context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (activity != null) {
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        TLog.i("shouldOverrideUrlLoading:url:" + url);
        boolean isroot = false;
        // Login URLs never load in the web view; the app's login screen is shown instead.
        if (url.contains(Net.LOGINSUFFIX)
                || url.contains(Net.LOGINSUFFIX2)) {
            WsApplication.getInstance().toLogin(false);
            return true;
        } else if (url.contains(Net.TAB1SUFFIX)) {
            // A tab URL switches the main tab, and isroot then skips the ChildUI step, so the same
            // URL also loads in this view at the end.
            selectItem(view, 1, url);
            isroot = true;
        } else if (url.contains(Net.TAB2SUFFIX)) {
            selectItem(view, 2, url);
            isroot = true;
        } else if (url.contains(Net.TAB3SUFFIX)) {
            selectItem(view, 3, url);
            isroot = true;
        } else if (url.contains(Net.TAB4SUFFIX)) {
            selectItem(view, 4, url);
            isroot = true;
        }
        // For example, a link to detail.html followed from MainUI opens a new ChildUI and is not
        // loaded here.
        if ((url.contains(".do") || url.contains(".jsp") || url.contains(".html")
                || url.contains(".htm"))&& !isroot) {
            TLog.i("class_name:" + view.getContext().getClass());
            if (view.getContext() instanceof MainUI) {
                Intent intent = new Intent(view.getContext(), ChildUI.class);
                intent.putExtra("url", url);
                view.getContext().startActivity(intent);
                TLog.i("跳转 ChildUI");
                return true;
            } else {
                boolean noJump = Net.isNoJumpUrl(url);
                // From any other host, a no-jump URL, or one equal to the URL the ChildUI instance
                // shows, falls through and loads in place, so a page does not reopen itself.
                if (!noJump
                        && (ChildUI.getInstance() == null || !url
                        .equals(ChildUI.getInstance().getUrl()))) {
                    TLog.i("跳转 ChildUI");
                    // A ChildUI opens the next one for a result with request code 11, so
                    // closeAndRefresh in the child can pass a refresh flag back.
                    Intent intent = new Intent(view.getContext(), ChildUI.class);
                    intent.putExtra("url", url);
                    if (view.getContext() instanceof ChildUI) {
                        ((ChildUI) view.getContext()).startActivityForResult(
                                intent, 11);
                        return true;
                    } else {
                        view.getContext().startActivity(intent);
                        return true;
                    }
                }
            }
        }
        TLog.i("loadUrl:" + url);
        // Every branch returns true, so the WebView never navigates on its own; this explicit
        // loadUrl goes through WsWebView.loadUrl when the view is one, and that adds its headers.
        view.loadUrl(url);
        return true;
    }

    public void selectItem(final WebView view, final int index, final String url) {
        TaskExecutor.runTaskOnUiThread(new Runnable() {

            @Override
            public void run() {
                // If MainUI is not in front, it is started with the tab index and URL as extras;
                // otherwise the running instance switches tabs directly.
                if (!MainUI.isFront) {
                    if (view.getContext() instanceof ChildUI) {
                    }
                    Intent intent = new Intent(view.getContext(), MainUI.class);
                    intent.putExtra("url", url);
                    intent.putExtra("index", index);
                    view.getContext().startActivity(intent);
                } else {
                    MainUI.getInstance().setSelectItem(index, url);
                }
            }
        });
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        TLog.i("onReceivedError");
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (activity != null) {
            activity.showToastMsg("网络中断了！");
        }
        // Loading stops and history is cleared so that back does not return to the failed page;
        // then the bundled 404.html is shown.
        view.stopLoading();
        view.clearView();
        view.clearHistory();
        view.loadUrl("file:///android_asset/404.html");
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url,
                                       boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }
}
