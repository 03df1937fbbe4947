/*
 * Calls the server's autologin endpoint with the stored uuid while MainUI's custom dialog is
 * shown. The dialog is dismissed afterwards, and a toast with the server msg, or Net.ERROR_MSG,
 * appears unless the reply's type is "1".
 */
package com.torrito.wsapp.lyhht.req;

import com.alibaba.fastjson.JSONObject;
import com.torrito.wsapp.lyhht.net.MyAsyncTask;
import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.ui.MainUI;
import com.torrito.wsapp.lyhht.util.ToastUtil;
import com.torrito.wsapp.lyhht.util.WebUtils;

public class LoginCookieSynTask extends MyAsyncTask<Void, Void, Void> {
	String uuid;
	
	public LoginCookieSynTask(String uuid){
		this.uuid = uuid;
	}
	
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		MainUI.getInstance().showCustomDialog();
	}



	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The dialog opened in onPreExecute is dismissed before the result check, so it closes on
		// failure too.
		MainUI.getInstance().dismissCustomDialog();
		if(!isOk()){
			ToastUtil.show(getMsg());
		}
	}



	@Override
	protected Void doInBackground(Void... params) {
		String url = Net.getHost() + "/account/autologin.do";
		JSONObject obj = WebUtils.sendReqJson(url, new String[]{"uuid"}, uuid);
		// type and msg are set directly instead of through setResult, so result is not filled
		// here. A null reply leaves type null, which makes isOk false and shows the fallback
		// message.
		if(obj != null){
			type = obj.getString("type");
			msg = obj.getString("msg");
			if("1".equals(type)){
				obj.getJSONObject("data");
			}
		}
		return null;
	}

}
