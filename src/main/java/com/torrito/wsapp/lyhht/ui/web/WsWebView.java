/*
 * A WebView set up for the app's pages. The constructors apply settings, install the chrome client
 * that exposes JSBrideScope to script as "demo", and install MyWebviewClient for navigation. Every
 * loadUrl(String) sends a mobileclient header and, when a token is stored, a token header.
 * callFunction lets Java call a named script function with escaped string arguments.
 */
package com.torrito.wsapp.lyhht.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torrito.wsapp.lyhht.ui.base.BaseFragment;
import com.torrito.wsapp.lyhht.util.SharedPreferencesUtil;
import com.torrito.wsapp.lyhht.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WsWebView extends WebView {

    /**
     * Created in initConfig, so it is non-null after construction; setCurFragment forwards
     * fragments to it.
     */
    public InjectedChromeClient chromeClient = null;
    public MyWebviewClient viewClient = null;
    /**
     * Static, so all instances share one header map; the token entry is reset on every
     * loadUrl(String) call.
     */
    static Map<String, String> additionalHttpHeaders = new HashMap<>();

    static {
        additionalHttpHeaders.put("mobileclient", "android");
    }

    protected BaseFragment fragmentui;

    public WsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public WsWebView(Context context) {
        super(context);
        initViews(context);
    }

    public WsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        init();
        initConfig();
    }

    /**
     * The constructors run initConfig before any fragment is set, so the client first gets null;
     * calling this afterwards is what hands it the fragment.
     */
    public void setCurFragment(BaseFragment fragment) {
        fragmentui = fragment;
        if (chromeClient != null)
            chromeClient.setFragmentUi(fragmentui);
    }

    @Override
    public void loadUrl(String url) {
        SharedPreferencesUtil.getString("USERUUID", "");
        // A blank token removes the header, so a cleared token stops being sent on later loads.
        String token = SharedPreferencesUtil.getString("USER_APP_TOKEN", "");
        if (StringUtils.isNotBlank(token))
            additionalHttpHeaders.put("token", token);
        else
            additionalHttpHeaders.remove("token");
        loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
    }

    public void callFunction(String function, String... params) {
        if (params != null) {
            String paramsCtx = "";
            for (int i = 0; i < params.length; i++) {
                // 转义参数，避免破坏JS字符串字面量
                String param = escapeJsString(String.valueOf(params[i]));
                paramsCtx += "'" + param + "',";
            }
            if (params.length > 0) {
                paramsCtx = paramsCtx.substring(0, paramsCtx.length() - 1);
            }
            loadUrl("javascript:" + function + "(" + paramsCtx + ")");
        } else {
            loadUrl("javascript:" + function + "()");
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initConfig() {
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 应用缓存 保存离线数据 将浏览过的网页数据缓存下来，方便下次浏览
        getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        // 设置不缩放网页
        getSettings().setSupportZoom(false);
        getSettings().setAllowFileAccess(true);
        setMapTrackballToArrowKeys(false);
        // true让webview支持可以通过js打开新窗口的选项
        getSettings().setSupportMultipleWindows(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        // 设置启用缓存 保持离线数据一直存在
        getSettings().setAppCacheEnabled(true);
        // 设置是否开启数据库存储API权限
        getSettings().setDatabaseEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        // 获取设置存储地理位置API权限
        String databasePath = this.getContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        // 启用地理定位
        getSettings().setGeolocationEnabled(true);
        // 设置定位的数据库路径
        getSettings().setGeolocationDatabasePath(databasePath);
        getSettings().setJavaScriptEnabled(true);

        getSettings().setDomStorageEnabled(true);// //开启dom
        // 设置自动加载图片
        getSettings().setLoadsImagesAutomatically(true);
        // 禁止JavaScript自动打开Window,即当有JavaScript的弹层请求时禁止弹出。
        getSettings().setJavaScriptCanOpenWindowsAutomatically (false);
        // Mixed-content blocking is set only on API 21 and up, where the setting exists.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Https页面不加载Http的脚本和资源
            this.getSettings().setMixedContentMode (WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 设置启用Javascript
        getSettings().setJavaScriptEnabled(true);
        // 使能够访问网络图片
        getSettings().setBlockNetworkImage(false);
        // Appends a fixed marker to the default user agent with no separator, which lets servers
        // tell these requests apart.
        String userAgent = getSettings().getUserAgentString();
        getSettings().setUserAgentString(userAgent + "Acmeweb/1.0.0");
        // 将JSBrideScope映射到本地“demo”，供HTML 映射本地类方法.
        chromeClient = new InjectedChromeClient("demo", JSBrideScope.class);
        chromeClient.setFragmentUi(fragmentui);
        this.setWebChromeClient(chromeClient);
        // MyWebviewClient gets this view's Context, so its error toast works only when that
        // context is a BaseFragmentUI.
        viewClient = new MyWebviewClient(this.getContext());
        // 处理页面跳转
        this.setWebViewClient(viewClient);

    }
}
