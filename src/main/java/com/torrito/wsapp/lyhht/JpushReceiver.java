/*
 * Routes push-service broadcasts by action: a registration id is saved through WsApplication,
 * custom messages and notifications are forwarded to MainUI as a broadcast when MainUI.isFront is
 * true, and otherwise they become a tip notification or launch MainUI. Notification extras are
 * first passed through JPushMsgUtil.handleNotificationMsg. The converted JSON replaces the
 * original extra in the bundle, so every later step reads the converted form. Each foreground
 * decision reads the static MainUI.isFront flag at the moment its branch runs.
 */
package com.torrito.wsapp.lyhht;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.torrito.wsapp.lyhht.ui.MainUI;
import com.torrito.wsapp.lyhht.ui.NotifycationApi;
import com.torrito.wsapp.lyhht.util.JPushMsgUtil;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Every branch and printBundle read this bundle without a null check, so each handled
		// action is expected to carry extras.
		Bundle bundle = intent.getExtras();

		Log.i(TAG, "[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.i(null, "在接收器中获取到注册id，regId：" + regId);
			WsApplication.setRegistrationID(context, regId);
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			processTipMessage(context, bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			String extraStr = bundle.getString("cn.jpush.android.EXTRA");
			String msgJson = JPushMsgUtil.handleNotificationMsg(extraStr);
			// The converted JSON overwrites the original extra because processNotificationMessage
			// reads it back from the bundle rather than taking it as an argument.
			bundle.putString("cn.jpush.android.EXTRA", msgJson);
			Log.i(TAG, "接收到推送下来的ACTION_NOTIFICATION_RECEIVED消息: " + bundle.getString("cn.jpush.android.EXTRA"));
			processNotificationMessage(context, bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			String extraStr = bundle.getString("cn.jpush.android.EXTRA");
			String msgJson = JPushMsgUtil.handleNotificationMsg(extraStr);
			bundle.putString("cn.jpush.android.EXTRA", msgJson);
			if (!MainUI.isFront) { // 不在前台时打开主界面
				Intent i = new Intent(context, MainUI.class);
				i.putExtras(bundle);
				// NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP
				// makes MainUI get the notification bundle as the top of its task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else {
				String message = bundle.getString("cn.jpush.android.EXTRA");
				processNotificationOpened(context, message);
			}
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
		} else if (!"cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// These two keys hold an int and a boolean, so they are read with the matching getter
			// instead of getString.
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 处理 收到的通知 消息
	 * 
	 * @param context
	 * @param bundle
	 */
	private void processNotificationMessage(Context context, Bundle bundle) {

		String extra = bundle.getString("cn.jpush.android.EXTRA");
		Log.i("msg", extra);
		JSONObject json = JSONObject.parseObject(extra);
		String read = (String) json.get("alert");
		// 如果语音消息就直接读出来
		Integer type = (Integer) json.get("type");
		// Speech needs both alert text and a type field; a missing key gives null and skips it.
		if (read != null && type != null && 10 == type) {
			WsApplication.getInstance().sayVoice(read);
		}

		if (MainUI.isFront) {
			processNotificationOpened(context, extra);
		}
	}

	/**
	 * 处理收到的app的自定义消息
	 * 
	 * @param context
	 * @param bundle
	 */
	private void processTipMessage(Context context, Bundle bundle) {

		// A custom message carries its payload under MESSAGE, but it is forwarded under the EXTRA
		// key, so MainUI reads a single key for every path.
		String extra = bundle.getString("cn.jpush.android.MESSAGE");
		if (MainUI.isFront) {
			processNotificationOpened(context, extra);
		} else {
			NotifycationApi.showNotifycationTip(context, extra);
		}
	}

	/**
	 * 处理notification 消息
	 * 
	 * @param context
	 * @param extra
	 */
	private void processNotificationOpened(Context context, String extra) {
		// 如果在前台，则立即显示
		if (MainUI.isFront) {
			// The guard makes this a no-op in the background; callers only forward while MainUI is
			// in front.
			Intent msgIntent = new Intent(MainUI.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra("cn.jpush.android.EXTRA", extra);
			context.sendBroadcast(msgIntent);
		}
	}
}
