/*
 * Thin fastjson wrappers: parse text into a given class, or serialize an object to a JSON string.
 */
package com.torrito.wsapp.lyhht.util;

import com.alibaba.fastjson.JSON;

public class FastJsonUtils {

    public static <T> T toBean(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
