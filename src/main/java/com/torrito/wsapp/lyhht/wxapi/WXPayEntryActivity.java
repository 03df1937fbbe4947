package com.torrito.wsapp.lyhht.wxapi;

/**
 * 微信支付的应答
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
