// Stand-in for the shop server behind http://shop.example/shopPro, which can't be had here: a small HTTP
// server on 127.0.0.1 with only the calls the app makes. start() points the JVM's HTTP proxy at it, so
// the app's fixed host reaches this machine. Users, the version and its file are what it is given.
package shopserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ShopServer {

    public static final String BASE = "/shopPro";
    public final String appId = "wxshopstandin";
    public final String partnerId = "1900000109";
    /**
     * The key is random for each server, so only this process could check a sign made with it; a
     * WeChat Pay merchant key is fixed and known to WeChat Pay as well.
     */
    private final String apiKey = new BigInteger(128, new SecureRandom()).toString(16);

    private final HttpServer server;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private volatile JSONObject version;
    private volatile byte[] versionFile;
    /** the form of the last call */
    public volatile Map<String, String> lastForm;

    public ShopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        handle("/account/autologin.do", new Call() {
            public void answer(HttpExchange ex, Map<String, String> form) throws IOException {
                String userId = form.get("uuid") == null ? null : users.get(form.get("uuid"));
                if (userId == null) {
                    json(ex, fail("登录已失效, 请重新登录"));
                    return;
                }
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=" + BASE);
                json(ex, ok(new JSONObject().fluentPut("userid", userId)));
            }
        });
        handle("/order/munifiedOrder.do", new Call() {
            public void answer(HttpExchange ex, Map<String, String> form) throws IOException {
                for (String name : new String[]{"userid", "orderid", "plattype", "malltype"}) {
                    if (form.get(name) == null || form.get(name).isEmpty()) {
                        json(ex, fail("缺少参数" + name));
                        return;
                    }
                }
                Map<String, String> pay = new TreeMap<>();
                pay.put("appid", appId);
                pay.put("partnerid", partnerId);
                // WeChat Pay issues real prepay ids through its unified order; here the id is
                // derived from userid and orderid, so the same pair always gets the same id and
                // WeChat knows none of them.
                pay.put("prepayid", "wx" + md5(form.get("userid") + ":" + form.get("orderid")).substring(0, 30));
                pay.put("package", "Sign=WXPay");
                pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder signed = new StringBuilder();
                for (Map.Entry<String, String> e : pay.entrySet()) {
                    signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
                JSONObject data = new JSONObject(new HashMap<String, Object>(pay));
                data.put("sign", md5(signed.append("key=").append(apiKey).toString()).toUpperCase());
                json(ex, ok(data));
            }
        });
        handle("/app/version.do", new Call() {
            public void answer(HttpExchange ex, Map<String, String> form) throws IOException {
                json(ex, version == null ? fail("没有版本信息") : ok(version));
            }
        });
        handle("/download/", new Call() {
            public void answer(HttpExchange ex, Map<String, String> form) throws IOException {
                byte[] file = versionFile;
                boolean found = file != null && ex.getRequestURI().toString().equals(version.getString("downloadurl"));
                ex.sendResponseHeaders(found ? 200 : 404, found ? file.length : -1);
                if (found) {
                    ex.getResponseBody().write(file);
                }
                ex.close();
            }
        });
    }

    public ShopServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** a user whose saved uuid logs in again */
    public void addUser(String uuid, String userId) {
        users.put(uuid, userId);
    }

    /** the newest version, with its file served under /download/ */
    public void setVersion(int code, String name, String descript, byte[] file) {
        versionFile = file;
        version = new JSONObject().fluentPut("versioncode", code).fluentPut("versionname", name)
                .fluentPut("descript", descript)
                .fluentPut("downloadurl", "http://shop.example" + BASE + "/download/lyhht-" + name + ".apk");
    }

    private interface Call {
        void answer(HttpExchange ex, Map<String, String> form) throws IOException;
    }

    private void handle(String path, final Call call) {
        server.createContext(BASE + path, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                lastForm = form;
                call.answer(ex, form);
            }
        });
    }

    private static JSONObject ok(JSONObject data) {
        return new JSONObject().fluentPut("type", "1").fluentPut("msg", "成功").fluentPut("data", data);
    }

    private static JSONObject fail(String msg) {
        return new JSONObject().fluentPut("type", "0").fluentPut("msg", msg);
    }

    private static void json(HttpExchange ex, JSONObject answer) throws IOException {
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int len; (len = in.read(buf)) != -1; ) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
