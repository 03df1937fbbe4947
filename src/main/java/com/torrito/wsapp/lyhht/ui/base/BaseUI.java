/*
 * Base activity that registers every instance in WsApplication's activity list on create and
 * removes it on destroy, so finishAll can reach it. It also offers a toast helper and a loading
 * dialog that is created once per activity and reused.
 */
package com.torrito.wsapp.lyhht.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torrito.wsapp.lyhht.WsApplication;
import com.torrito.wsapp.lyhht.util.ToastUtil;

public class BaseUI extends FragmentActivity {

    private ProgressDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WsApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses before the window goes away, so a dialog that is still showing is not left
        // attached to a destroyed activity.
        dismissCustomDialog();
        WsApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void showToastMsg(String msg) {
        ToastUtil.show(msg);
    }

    /**
     * 加载中的对话框
     */
    public void showCustomDialog() {
        // Created on the first show, then reused on later calls.
        if (customDialog == null) {
            customDialog = new ProgressDialog(this);
            customDialog.setMessage("加载中...");
        }
        customDialog.show();
    }

    public void dismissCustomDialog() {
        if (customDialog != null) {
            customDialog.dismiss();
        }
    }
}
