// Stand-in for the Alipay SDK (not served by any registry here). There is no Alipay on this device:
// every order ends unpaid, with result status "6001" (not paid, the user left).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Ignores both arguments; the Alipay SDK runs the payment with them.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "未支付");
        result.put("result", "");
        return result;
    }
}
