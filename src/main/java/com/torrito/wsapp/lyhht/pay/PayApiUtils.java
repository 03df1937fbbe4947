/*
 * Starts an Alipay payment: builds an order string of quoted key="value" pairs from the arguments,
 * runs the blocking PayTask.payV2 on a new thread, then hands the resultStatus string to the
 * callback on the UI thread through TaskExecutor.
 */
package com.torrito.wsapp.lyhht.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.torrito.wsapp.lyhht.ui.web.IWebCallback;
import com.torrito.wsapp.lyhht.util.TaskExecutor;

import java.util.Map;

public class PayApiUtils {

    /**
     * 支付宝支付, 回调支付结果状态码
     */
    public static void payByAlipay(final Activity activity, String orderNo, String fee, String title,
                                   String desc, String notifyurl, final IWebCallback callback) {
        final String orderInfo = "out_trade_no=\"" + orderNo + "\"&subject=\"" + title + "\"&body=\"" + desc
                + "\"&total_fee=\"" + fee + "\"&notify_url=\"" + notifyurl + "\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user finishes or leaves the payment, which is why it runs
                // off the main thread; true asks the SDK to show its loading UI.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // May be null if the result map has no resultStatus; the callback receives it as
                // its only argument either way.
                final String status = result.get("resultStatus");
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(status);
                    }
                });
            }
        }).start();
    }
}
