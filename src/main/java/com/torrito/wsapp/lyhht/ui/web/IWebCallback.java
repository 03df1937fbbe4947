/*
 * Untyped callback; PayApiUtils passes the Alipay resultStatus string as its only argument.
 */
package com.torrito.wsapp.lyhht.ui.web;

public interface IWebCallback {

    void callback(Object... obj);
}
