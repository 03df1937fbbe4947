/*
 * Shows an update screen for the Version passed in the intent extra "version" and, when the update
 * button is tapped, downloads its APK behind a horizontal progress dialog. Download callbacks post
 * to a Handler created in downloadApk, so the dialog is changed on that thread. On success the
 * installer is launched 500 ms later, and one second after that WsApplication.finishAll runs and
 * this activity finishes. Cancel just finishes, and onCreate also requests storage and camera
 * permissions from Android 6.0 on.
 */
package com.torrito.wsapp.lyhht.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.torrito.wsapp.lyhht.R;
import com.torrito.wsapp.lyhht.WsApplication;
import com.torrito.wsapp.lyhht.net.HttpPostClient;
import com.torrito.wsapp.lyhht.service.Version;
import com.torrito.wsapp.lyhht.ui.base.BaseUI;
import com.torrito.wsapp.lyhht.ui.base.IUi;
import com.torrito.wsapp.lyhht.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewVersionUI extends BaseUI implements IUi {

    Version version;
    TextView versionInfoTv, versionNameTv;

    DownloadManager downloadManager = null;
    ProgressDialog pBar = null;
    boolean complete = false;
    /**
     * 120000 ms, that is two minutes.
     */
    final int DOWN_LOAD_TIMEOUT = 120000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);

        initParams();
        initViews();
        initEvents();
        fillContent();

        checkPermission();
    }

    public void initParams() {
        // Expects the extras to hold a serializable Version under "version"; fillContent and the
        // update button skip their work when it is null.
        version = (Version) getIntent().getExtras().getSerializable("version");

        downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);

    }

    public void fillContent() {
        if (version != null) {
            versionInfoTv.setText(version.descript);
            versionNameTv.setText("版本号" + version.versionname);
        }

    }

    @Override
    public void initViews() {
        versionInfoTv = findViewById(R.id.version_tv);
        versionNameTv = findViewById(R.id.versionname_tv);
    }

    public void downloadUrl(Version version) {
        downloadApk(version);
    }

    /**
     * Progress runs from 0 to 100 because max is 100 and onDownloading values go straight to
     * setProgress. The dialog cannot be cancelled by the user, so it stays until a failure
     * dismisses it or the activity finishes after install.
     */
    public void downloadApk(Version version) {
        pBar = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setMax(100);
        pBar.setCancelable(false);
        pBar.show();

        // Bound to the calling thread, normally the main thread through the button listener, so
        // every runnable posted to it touches views there.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, DOWN_LOAD_TIMEOUT);

        HttpPostClient.download(version.getDownloadurl(), new HttpPostClient.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final File file) {
                complete = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToastMsg("开始安装..");

                        //安装
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.torrito.wsapp.lyhht.fileProvider", file);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            Uri data = Uri.fromFile(file);

                            intent.setDataAndType(data, "application/vnd.android.package-archive");
                        }
                        startActivity(intent);

                        // After the installer is started, waits one second, then calls
                        // WsApplication.finishAll and finishes this activity.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //退出程序
                                WsApplication.getInstance().finishAll();
                                finish();
                            }
                        }, 1000);
                    }
                }, 500);
            }

            @Override
            public void onDownloading(final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pBar != null) {
                            pBar.setProgress(progress);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the progress dialog before reporting the error; the update screen
                        // stays open so the button can be tapped again.
                        pBar.dismiss();
                        showToastMsg("下载失败..:" + e.getMessage());
                        AlertDialog dialog = new AlertDialog.Builder(NewVersionUI.this)
                                .setCancelable(true).setTitle("下载失败")
                                .setMessage("网络异常，请稍后再试!")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    }
                });
            }
        });
    }

    /**
     * Request code for the combined storage and camera request made in checkPermission.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * android 6.0 以上需要动态申请权限
     */
    public void checkPermission() {
        // Below 6.0 nothing is requested because permissions are granted at install. Missing
        // permissions are collected and requested in one call; when both are held, no request is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteSdcardPermission, hasCameraPermission;
            List<String> permissionStrs = new ArrayList<>();
            //读SD卡
            hasWriteSdcardPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteSdcardPermission != PackageManager.PERMISSION_GRANTED) {
                permissionStrs.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            //相机
            hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissionStrs.add(Manifest.permission.CAMERA);

            }
            String[] strs = permissionStrs.toArray(new String[]{});
            if (permissionStrs.size() > 0) {
                requestPermissions(strs, REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
        }
    }

    @Override
    public void initEvents() {
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //更新
        findViewById(R.id.update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when there is no version or the download url is blank.
                if (version != null && StringUtils.isNotBlank(version.downloadurl)) {
                    showToastMsg("开始下载!");
                    downloadUrl(version);
                }
            }
        });

        // Setting a listener makes the decor view clickable, so taps on the window background are
        // consumed and do nothing.
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

}
