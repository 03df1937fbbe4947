/*
 * Callback pair for reporting the outcome of a payment.
 */
package com.torrito.wsapp.lyhht.pay;

public interface OnPayCallBack {
	public void success();
	public void fail();
}
