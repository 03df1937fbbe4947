/*
 * Receives the WeChat pay outcome: WeChat's errCode and errStr, or -1 and a message when the
 * request could not be sent.
 */
package com.torrito.wsapp.lyhht.ui.base;

public interface IPayCallback {

    /**
     * @param cmd 0 成功, -1 失败, -2 取消
     */
    void result(int cmd, String code);
}
