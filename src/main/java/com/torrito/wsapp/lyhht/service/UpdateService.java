/*
 * Checks for a newer version only when the start intent has checkversion="1"; any other start
 * stops the service at once. CheckVersionTask POSTs plattype=0 to /app/version.do in the
 * background and reads "data" as a Version. On the main thread it compares versioncode with the
 * installed versionCode and opens NewVersionUI when the server's is higher. The service stops
 * itself when the check ends, on every path.
 */
package com.torrito.wsapp.lyhht.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.torrito.wsapp.lyhht.net.HttpPostClient;
import com.torrito.wsapp.lyhht.net.MyAsyncTask;
import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.ui.NewVersionUI;
import com.torrito.wsapp.lyhht.util.TLog;

/**
 * 检查新版本, 有新版本时打开NewVersionUI
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "1".equals(intent.getStringExtra("checkversion"))) {
            new CheckVersionTask().execute();
        } else {
            stopSelf();
        }
        // NOT_STICKY: a check killed by the system is not retried.
        return START_NOT_STICKY;
    }

    class CheckVersionTask extends MyAsyncTask<Void, Void, Version> {

        @Override
        protected Version doInBackground(Void... params) {
            // Gives null when setResult rejects the response, and onPostExecute then opens
            // nothing.
            if (setResult(HttpPostClient.sendReqJson(Net.getHost() + "/app/version.do",
                    new String[]{"plattype"}, "0"))) {
                return result.getObject("data", Version.class);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Version version) {
            try {
                int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                // Only a strictly higher code opens the screen. For example, server 12 against
                // installed 11 opens it; 11 against 11 does nothing.
                if (version != null && version.versioncode > current) {
                    Intent intent = new Intent(UpdateService.this, NewVersionUI.class);
                    intent.putExtra("version", version);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                TLog.i("version check: " + e);
            }
            // Runs after both the success path and the NameNotFound path, so each start command
            // ends with the service stopped.
            stopSelf();
        }
    }
}
