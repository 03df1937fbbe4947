/*
 * Drives the page's payment and login calls against a local shop server and checks what reached
 * the server form, which request WXAPIFactory.lastReq recorded, and which javascript: callback the
 * page got. Answers come in two steps: an immediate unpaid answer, then, for wxpay3 and wxlogin,
 * the reply delivered by launching WXPayEntryActivity or WXEntryActivity.
 */
package com.torrito.wsapp.lyhht.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torrito.wsapp.lyhht.AppTestCase;
import com.torrito.wsapp.lyhht.wxapi.WXEntryActivity;
import com.torrito.wsapp.lyhht.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

public class PayTest extends AppTestCase {

    private static final String UNPAID = "javascript:onPay('\\u002d1')";
    private ShopServer shop;

    @Before
    public void startShop() throws Exception {
        shop = new ShopServer().start();
        startMain();
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    @Test
    public void wxpayTakesTheServersOrderToWechatAndAnswersUnpaid() throws Exception {
        // Arguments in order: order id, user id, "0", mall type and callback name; the first,
        // second and fourth reach the server as orderid, userid and malltype.
        call(home, "wxpay", "string", "1001", "string", "u-1", "string", "0", "string", "1", "string", "onPay");
        // The answer follows a server round trip on another thread, so the test polls instead of
        // idling once.
        waitFor(() -> UNPAID.equals(lastUrl(home)));
        assertEquals("u-1", shop.lastForm.get("userid"));
        assertEquals("1001", shop.lastForm.get("orderid"));
        assertEquals("1", shop.lastForm.get("malltype"));
        PayReq req = (PayReq) WXAPIFactory.lastReq;
        assertEquals(shop.appId, req.appId);
        assertEquals(shop.partnerId, req.partnerId);
        assertTrue(req.prepayId.startsWith("wx") && req.sign.length() == 32);

        WXAPIFactory.lastReq = null;
        // A blank order id still answers -1 but records no request, as lastReq staying null shows.
        call(home, "wxpay", "string", "", "string", "u-1", "string", "0", "string", "1", "string", "onOrder");
        waitFor(() -> "javascript:onOrder('\\u002d1')".equals(lastUrl(home)));
        assertNull(WXAPIFactory.lastReq);
    }

    @Test
    public void wxpay2AnswersUnpaidAndWechatsAnswerReachesWxpay3() {
        String order = "{\"appid\":\"wxa\",\"partnerid\":\"p\",\"prepayid\":\"wx1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"S\"}";
        call(home, "wxpay2", "string", order, "string", "onPay");
        idle();
        // wxpay2 answers unpaid at once and sends its PayReq even though wxAppInstalled is still
        // false here.
        assertEquals(UNPAID, lastUrl(home));
        assertEquals("wx1", ((PayReq) WXAPIFactory.lastReq).prepayId);

        WXAPIFactory.wxAppInstalled = true;
        call(home, "wxpay3", "object", JSONObject.parseObject(order), "string", "onPaid");
        idle();
        assertEquals(UNPAID, lastUrl(home));
        // Launching WXPayEntryActivity with errCode 0 delivers the reply through onWxResp, after
        // the immediate unpaid answer, and it ends as onPaid('0').
        Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtra("errCode", 0))
                .setup();
        idle();
        assertEquals("javascript:onPaid('0')", lastUrl(home));
    }

    @Test
    public void wxloginShowsLoadingUntilWechatAnswers() {
        WXAPIFactory.wxAppInstalled = true;
        call(home, "wxlogin", "string", "onLogin");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastReq).scope);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", 0)
                .putExtra("type", "auth").putExtra("code", "c-1")).setup();
        idle();
        // The auth reply arriving through WXEntryActivity closes the loading dialog.
        assertFalse(loading.isShowing());

        WXAPIFactory.wxAppInstalled = false;
        call(home, "wxlogin", "string", "onLogin");
        idle();
        // With the app not installed, no new dialog is left showing; the latest dialog may still
        // be the one dismissed above.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alipayChecksItsFieldsThenAnswersUnpaid() throws Exception {
        // The whitespace-only second field counts as blank, so callback 0 gets -1 with the
        // empty-parameter message.
        call(home, "alipay", "string", "A1", "string", " ", "string", "t", "string", "d",
                "string", "http://shop.example/notify", "function", 0);
        idle();
        assertEquals("[\"-1\",\"参数为空\"]", callback(home, 0));

        call(home, "alipay", "string", "A1", "string", "0.01", "string", "t", "string", "d",
                "string", "http://shop.example/notify", "function", 1);
        // The complete call answers callback 1 from another thread, and the test expects code
        // 6001.
        waitFor(() -> callback(home, 1) != null);
        assertEquals("[\"6001\"]", callback(home, 1));
    }

    @Test
    public void appRegistersWithWechatOnItsBroadcast() {
        // Cleared first, so only a registration caused by this broadcast can pass the check.
        WXAPIFactory.registeredAppId = null;
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idle();
        assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId);
    }
}
