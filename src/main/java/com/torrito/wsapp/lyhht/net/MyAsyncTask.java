/*
 * Base for background tasks that read a server reply shaped as type and msg. setResult stores the
 * reply, and success means type equals the string "1". getMsg falls back to Net.ERROR_MSG when msg
 * is blank.
 */
package com.torrito.wsapp.lyhht.net;

import com.alibaba.fastjson.JSONObject;
import com.torrito.wsapp.lyhht.util.StringUtils;
import com.torrito.wsapp.lyhht.util.ThreadBlockingTask;

abstract public class MyAsyncTask<Params, Progress, Result> extends ThreadBlockingTask<Params, Progress, Result>{
	
	public String type;
	public String msg;
	public JSONObject result;
	
	@Override
	public boolean isOk(){
		if("1".equals(type)){
			return true;
		}
		return false;
	}
	
	public boolean setResult(JSONObject obj){
		// A null reply leaves earlier type and msg untouched, so the return value reflects them.
		if(obj != null){
			this.result = obj;
			type = obj.getString("type");
			msg = obj.getString("msg");
		}
		return isOk();
	}
	
	@Override
	public String getMsg(){
		return StringUtils.isNotBlank(msg) ? msg : Net.ERROR_MSG;
	}
}
