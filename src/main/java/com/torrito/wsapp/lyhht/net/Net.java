/*
 * Builds server URLs from one fixed host plus path suffixes, and classifies page URLs by substring
 * match. noTitleListMap holds fragments whose pages hide the title bar. isNoJumpUrl checks
 * noJumpMap plus a JSON array stored in shared preferences under WHITEURL_LIST_JSON. getHost(uuid)
 * lets a JSON map stored under RESOURCE_APP_MAP send a uuid to another host, using each key as a
 * regular expression. Both maps serve as sets, and their values are always null.
 */
package com.torrito.wsapp.lyhht.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrito.wsapp.lyhht.util.SharedPreferencesUtil;
import com.torrito.wsapp.lyhht.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class Net {
	/**
	 * 登陆以及登陆之后的首页地址和其他访问的地址
	 */
	private static final String FHOST = "http://shop.example/shopPro";
	/**
	 * Unlike the other suffixes this one has no leading slash, so getLoginUrl inserts the "/"
	 * itself.
	 */
	public static final String LOGINSUFFIX = "app/tologin.do";
	public static final String LOGINSUFFIX2 = "/app/index.jsp";
	public static final String REGISTER_SUFFIX = "/mobile/app/register.jsp";
	public static final String FORGET_ACCOUNT_SUFFIX = "/mobile/app/findUser.jsp";
	public static final String TAB1SUFFIX = "/index/index.do";
	public static final String TAB2SUFFIX = "/index/classify.do";
	public static final String TAB3SUFFIX = "/goods/listShoppingCars.do";
	public static final String TAB4SUFFIX = "/userCenter/userCenter.do";
	public static final String ERROR_MSG = "网络异常";
	
	/**
	 * 对于没有标题栏的uri列表 
	 * 注意:uri带了这里对应的字符串就没有标题栏;
	 */
	public static final Map<String , String> noTitleListMap = new HashMap<String , String>();
	/**
	 * 不能实现js返回的uri列表 用于不能调用js来实现返回层级的uri
	 * 只有共属uri 前置url缀不管
	 */
	public static final Map<String , String> noJumpMap = new HashMap<String , String>();
	
	static {
		// 在网页链接包含这些内容的，将隐藏标题栏
		noTitleListMap.put("app/goodsActivity.htm", null);
		noTitleListMap.put("app/myMatrix.htm", null);
		noTitleListMap.put("account/forgetpwd.htm", null);
		noTitleListMap.put("app/toSearch.htm", null);
		
		noJumpMap.put("address/addressListForSelect.do", null);
		noJumpMap.put("mobile/user/set.jsp", null);
		noJumpMap.put("addAddress.jsp", null);
		noJumpMap.put("addCard.jsp", null);
		noJumpMap.put("modifyPassword.jsp", null);
		noJumpMap.put("modifySecondPassword.jsp", null);
		noJumpMap.put("addPassword2.jsp", null);
		noJumpMap.put("resetPassword.jsp", null);
		noJumpMap.put("resetPassword2.jsp", null);
		noJumpMap.put("user-infor.jsp", null);
	}
	/**
	 * 获取后台访问地址
	 * @return
	 */
	public static String getHost(){
		return FHOST;
	}
	
	/**
	 * 由uuid开头来判断用哪个地址
	 * @param uuid
	 * @return
	 */
	public static String getHost(String uuid){
		if(uuid == null){
			return FHOST;
		}
		// The uuid is upper-cased before matching, so a pattern with letters must be written in
		// upper case. For example, key "AB.*" matches uuid "ab12" because it becomes "AB12".
		uuid = uuid.toUpperCase();
		String jsonStr = SharedPreferencesUtil.getString("RESOURCE_APP_MAP", "");
		if(StringUtils.isNotBlank(jsonStr)){
			JSONObject json = JSONObject.parseObject(jsonStr);
			for(Map.Entry<String, Object> tmp : json.entrySet()){
				// String.matches must cover the whole uuid. The first entry in the map's iteration
				// order that matches decides the host, and no match falls through to FHOST.
				if(uuid.matches(tmp.getKey())){
					return (String)tmp.getValue();
				}
			}
		}
		return FHOST;
	}
	
	/**
	 * 获取登陆地址
	 * @return
	 */
	public static String getLoginUrl(){
		return getHost() + "/" + LOGINSUFFIX;
	}
	
	/**
	 * 获取注册地址
	 * @return
	 */
	public static String getRegisterUrl(){
		return getHost() + REGISTER_SUFFIX;
	}
	
	public static String getForgetAccountUrl(){
		return getHost() + FORGET_ACCOUNT_SUFFIX;
	}
	
	/**
	 * 获取tab1地址
	 * @return
	 */
	public static String getTab1Url(){
		return getHost() + TAB1SUFFIX;
	}
	
	/**
	 * 获取tab2地址
	 * @return
	 */
	public static String getTab2Url(){
		return getHost() + TAB2SUFFIX;
	}
	
	/**
	 * 获取tab3地址
	 * @return
	 */
	public static String getTab3Url(){
		return getHost() + TAB3SUFFIX;
	}
	
	/**
	 * 获取tab4地址
	 * @return
	 */
	public static String getTab4Url(){
		return getHost() + TAB4SUFFIX;
	}
	
	public static boolean isNoJumpUrl(String url) {
		boolean isNoJump = false;
		for (String key : noJumpMap.keySet()) {
			// Fragments may sit anywhere in the url, so any path or query containing them counts.
			if (url.contains(key)) {
				isNoJump = true;
				break;
			}
		}
		// 另外检查本地保存的白名单列表
		String listjson = SharedPreferencesUtil.getString("WHITEURL_LIST_JSON", "");
		// When a built-in fragment matched and no stored list exists, the method returns at once.
		// Otherwise the stored list is scanned, and any exception from parsing or scanning is
		// caught, leaving the result from the built-in check.
		if (isNoJump && (!StringUtils.isNotBlank(listjson))) {
			return true;
		} else {
			try {
				JSONArray list = JSONArray.parseArray(listjson);
				for (int i = 0; i < list.size(); i++) {
					if (url.contains(list.getString(i))) {
						isNoJump = true;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isNoJump;
	}
	
	public static String checkAppendHost(String url) {
		// Only non-blank relative paths get the host prepended. For example, "goods/1.do" becomes
		// getHost() + "/goods/1.do". Blank and absolute http or https urls come back unchanged.
		if (StringUtils.isNotBlank(url) && (!url.startsWith("http://")) && (!url.startsWith("https://"))) {
			return getHost() + "/" + url;
		}
		return url;
	}
	
}
