/*
 * Receives the WeChat login outcome from WsApplication: WeChat's errCode and auth code, or -1 and
 * null when the request could not be sent.
 */
package com.torrito.wsapp.lyhht.ui.base;

public interface ILoginCallback {

    /**
     * @param cmd  0 成功, 其他失败
     * @param code 微信授权的code
     */
    void result(int cmd, String code);
}
