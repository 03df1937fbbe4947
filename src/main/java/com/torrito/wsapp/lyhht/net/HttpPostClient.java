/*
 * Blocking HTTP helpers built on HttpURLConnection with 15-second timeouts. sendReqJson encodes
 * parallel name/value arrays as a form body, POSTs it, can collect Set-Cookie headers, and parses
 * the body as a fastjson object; it returns null on any non-200 status or exception and must be
 * called off the main thread. download starts its own thread, saves into the cache's download
 * folder and reports through OnDownloadListener on that thread. Both read the response through
 * copy, which streams 8 KB chunks and closes the input.
 */
package com.torrito.wsapp.lyhht.net;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.torrito.wsapp.lyhht.WsApplication;
import com.torrito.wsapp.lyhht.util.TLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpPostClient {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    /**
     * All three methods are called on the download thread, not the UI thread.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    /**
     * Overload that does not collect cookies.
     */
    public static JSONObject sendReqJson(String url, String[] names, String... values) {
        return sendReqJson(url, null, names, values);
    }

    /**
     * 表单POST请求, 应答JSON; 失败时返回null
     *
     * @param cookies 不为null时收集应答设置的cookie
     */
    public static JSONObject sendReqJson(String url, List<String> cookies, String[] names, String... values) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                if (i > 0) {
                    form.append('&');
                }
                // Values are paired with names by index; a missing or null value is sent empty,
                // and values beyond names.length are ignored. For example, names {"a","b"} with
                // values {"1"} gives "a=1&b=".
                String value = i < values.length && values[i] != null ? values[i] : "";
                form.append(URLEncoder.encode(names[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Only 200 counts as success, so other 2xx codes such as 204 also return null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                TLog.i("sendReqJson " + url + ": HTTP " + conn.getResponseCode());
                return null;
            }
            // Headers are read only after the status check, so failed responses add no cookies. A
            // null header key (the status line) never matches equalsIgnoreCase.
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // 头名称不分大小写
                if (cookies != null && "Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    cookies.addAll(header.getValue());
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(conn.getInputStream(), body, 0, null);
            // An empty body parses to null. A body that is not a JSON object throws, and the catch
            // below turns that into null.
            return JSONObject.parseObject(body.toString("UTF-8"));
        } catch (Exception e) {
            TLog.i("sendReqJson " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 后台下载文件到应用缓存目录的download下
     */
    public static void download(final String url, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    File dir = new File(WsApplication.getInstance().getCacheDir(), "download");
                    dir.mkdirs();
                    // The file is named after the URL's last path segment, so a later download
                    // with the same name overwrites it. A URL with no path segment fails here and
                    // goes to onDownloadFailed.
                    File file = new File(dir, Uri.parse(url).getLastPathSegment());
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // getContentLength() is -1 when the server sends no length; copy then
                        // skips progress reports.
                        copy(conn.getInputStream(), out, conn.getContentLength(), listener);
                    } finally {
                        out.close();
                    }
                    // Reported only after the output stream is closed, so the file is complete
                    // when the listener sees it.
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    // Covers HTTP errors, I/O errors and exceptions thrown by the listener's own
                    // onDownloading.
                    listener.onDownloadFailed(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Closes the input but leaves the output to the caller. Progress is reported after every
     * chunk, so the same percentage can repeat.
     */
    private static void copy(InputStream in, OutputStream out, int total, OnDownloadListener listener)
            throws IOException {
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                if (listener != null && total > 0) {
                    // Uses long arithmetic so sum*100 cannot overflow on large files. For example,
                    // 4096 of 8192 bytes gives 50.
                    listener.onDownloading((int) (sum * 100 / total));
                }
            }
        } finally {
            in.close();
        }
    }
}
