/*
 * The constructor builds the JavaScript bridge once, from the names of injectedCls's public static
 * methods. onProgressChanged injects it into each page load, and onJsPrompt answers the page's
 * calls by choosing an overload through reflection and converting each argument with convert.
 * Results and errors go back through the prompt return value. Page titles are also copied into the
 * hosting Activity's title.
 */
package com.torrito.wsapp.lyhht.ui.web;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrito.wsapp.lyhht.ui.base.BaseFragment;
import com.torrito.wsapp.lyhht.util.TLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * 把一个类的public static方法映射为网页中的window.[injectedName]对象.
 * 网页的调用经prompt()传来: {"method":名称,"types":[JS类型],"args":[值]},
 * 函数参数传的是它在网页中的编号; 应答为 {"code":200,"result":返回值} 或 {"code":500,"result":错误}.
 * 方法的第一个参数总是调用它的WebView.
 */
public class InjectedChromeClient extends WebChromeClient {

    /**
     * Sentinel that differs from null, because null is a valid converted argument for a JS null or
     * undefined passed to a reference parameter.
     */
    private static final Object NO_MATCH = new Object();

    private final String injectedName;
    private final Class<?> injectedCls;
    private final String jsScript;
    /**
     * Reset at the start of every load so each new page gets the bridge again.
     */
    private boolean isInjected;
    private BaseFragment fragmentUi;

    public InjectedChromeClient(String injectedName, Class<?> injectedCls) {
        this.injectedName = injectedName;
        this.injectedCls = injectedCls;
        TreeSet<String> names = new TreeSet<>();
        // getMethods includes inherited public methods. The TreeSet removes duplicate names and
        // sorts them, so overloads share one JS stub and call() chooses between them.
        for (Method method : injectedCls.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())) {
                names.add(method.getName());
            }
        }
        // The window check makes a repeated injection do nothing. Function arguments are stored in
        // cbs and sent as their index. undefined is sent as null with type 'null'. A non-200
        // answer is thrown as a JS exception.
        StringBuilder js = new StringBuilder("javascript:(function(){if(window." + injectedName + ")return;"
                + "var cbs=[];function call(name,a){var types=[],args=[];"
                + "for(var i=0;i<a.length;i++){var v=a[i],t=(v===null||v===undefined)?'null':typeof v;"
                + "if(t=='function'){cbs.push(v);v=cbs.length-1;}types.push(t);args.push(v===undefined?null:v);}"
                + "var r=JSON.parse(prompt(JSON.stringify({method:name,types:types,args:args})));"
                + "if(r.code!=200)throw r.result;return r.result;}"
                + "var o={callback:function(id,args){var f=cbs[id];if(f)f.apply(null,args);}};");
        for (String name : names) {
            // Every stub forwards its whole arguments object under its own method name.
            js.append("o.").append(name).append("=function(){return call('").append(name).append("',arguments);};");
        }
        jsScript = js.append("window.").append(injectedName).append("=o;})()").toString();
    }

    public void setFragmentUi(BaseFragment fragmentUi) {
        this.fragmentUi = fragmentUi;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 页面开始加载后注入一次
        if (newProgress <= 25) {
            isInjected = false;
        } else if (!isInjected) {
            view.loadUrl(jsScript);
            isInjected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // setTitle on the Activity reaches onTitleChanged, which ChildUI uses to fill its title
        // bar.
        if (view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).setTitle(title);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        JSONObject call = null;
        try {
            // Prompts that are not JSON, or that lack "method", fall through to the default
            // handling, so ordinary window.prompt still works.
            call = JSONObject.parseObject(message);
        } catch (Exception e) {
            // 不是JS桥的调用
        }
        if (call == null || call.getString("method") == null) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        // The confirmed string becomes prompt()'s return value, which the bridge script parses.
        result.confirm(call(view, call));
        return true;
    }

    private String call(WebView view, JSONObject call) {
        String name = call.getString("method");
        JSONArray types = call.getJSONArray("types");
        JSONArray args = call.getJSONArray("args");
        // Candidates need the same name, static, and exactly one more parameter than the JS
        // arguments, because the WebView comes first. The first whose arguments all convert is
        // invoked, and getMethods order is not fixed. For example, add(1,"x") sends types
        // ["number","string"] and matches add(WebView,int,String).
        for (Method method : injectedCls.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
                    || params.length != args.size() + 1) {
                continue;
            }
            Object[] values = new Object[params.length];
            values[0] = view;
            boolean match = true;
            for (int i = 1; i < params.length && match; i++) {
                // Stops at the first argument that does not convert and moves on to the next
                // candidate.
                values[i] = convert(view, params[i], types.getString(i - 1), args.get(i - 1));
                match = values[i] != NO_MATCH;
            }
            if (match) {
                try {
                    // The return value becomes "result"; a void method gives null.
                    return answer(200, method.invoke(null, values));
                } catch (InvocationTargetException e) {
                    TLog.i("js call " + name + " failed: " + e.getCause());
                    return answer(500, "method " + name + " failed: " + e.getCause());
                } catch (IllegalAccessException e) {
                    return answer(500, "method " + name + " failed: " + e);
                }
            }
        }
        // Reached only when no overload accepted the arguments.
        return answer(500, "no method " + name + " for " + types);
    }

    /**
     * JS类型的值转为参数类型, 不能转时为NO_MATCH
     */
    private Object convert(WebView view, Class<?> param, String type, Object value) {
        // JS null or undefined fits only reference parameters; a primitive parameter makes this
        // overload fail.
        if ("null".equals(type)) {
            return param.isPrimitive() ? NO_MATCH : null;
        } else if ("string".equals(type) && param == String.class) {
            // No cross-type conversion: a JS string never fills a number parameter, and a JS
            // number never fills a String.
            return value;
        } else if ("boolean".equals(type) && (param == boolean.class || param == Boolean.class)) {
            return value;
        } else if ("object".equals(type) && param == JSONObject.class && value instanceof JSONObject) {
            return value;
        } else if ("function".equals(type) && param == JsCallback.class) {
            // The value is the function's index in cbs; the JsCallback is bound to this view and
            // this injected name.
            return new JsCallback(view, injectedName, ((Number) value).intValue());
        } else if ("number".equals(type)) {
            // Converted through Number, so a fractional JS number passed to an int or long
            // parameter is truncated, for example 2.7 becomes 2.
            Number number = (Number) value;
            if (param == int.class || param == Integer.class) {
                return number.intValue();
            } else if (param == long.class || param == Long.class) {
                return number.longValue();
            } else if (param == double.class || param == Double.class) {
                return number.doubleValue();
            }
        }
        return NO_MATCH;
    }

    /**
     * LinkedHashMap keeps "code" ahead of "result" in the JSON output.
     */
    private static String answer(int code, Object result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("result", result);
        return JSON.toJSONString(answer);
    }
}
