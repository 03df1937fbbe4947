/*
 * Turns a push notification's extra text into a JSON object string, so callers always get
 * parseable output.
 */
package com.torrito.wsapp.lyhht.util;

import com.alibaba.fastjson.JSONObject;

public class JPushMsgUtil {

    /**
     * 通知的附加字段转为JSON对象字符串, 没有或不是JSON时为"{}"
     */
    public static String handleNotificationMsg(String extra) {
        try {
            JSONObject json = JSONObject.parseObject(extra);
            // Null or empty input parses to null and gives "{}". Text that is not a JSON object
            // throws, is logged, and also gives "{}".
            if (json != null) {
                return json.toJSONString();
            }
        } catch (Exception e) {
            TLog.i("not a json extra: " + extra);
        }
        return "{}";
    }
}
