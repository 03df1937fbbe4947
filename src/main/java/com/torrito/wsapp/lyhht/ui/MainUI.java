/*
 * Hosts the four-tab main screen. A tab panel click hides every tab fragment in one transaction,
 * shows or lazily adds the tab's own fragment, passes the panel's tag to it as a url and recolours
 * the tab bar. Other code can switch tabs through intent extras ("index", "url") or setSelectItem,
 * which stores the url in the panel tag and simulates a click. A scan can be started through the
 * static instance: scan keeps the calling WebView and callback name, the camera permission path
 * leads to doScan, and onActivityResult hands the scanned text back to that WebView. onCreate also
 * starts a version check, location, the push receiver and a saved-login task.
 */
package com.torrito.wsapp.lyhht.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrito.wsapp.lyhht.R;
import com.torrito.wsapp.lyhht.WsApplication;
import com.torrito.wsapp.lyhht.entity.JPushMessages;
import com.torrito.wsapp.lyhht.req.LoginCookieSynTask;
import com.torrito.wsapp.lyhht.service.UpdateService;
import com.torrito.wsapp.lyhht.ui.base.BaseFragment;
import com.torrito.wsapp.lyhht.ui.base.BaseFragmentUI;
import com.torrito.wsapp.lyhht.ui.fragment.HomeFragment;
import com.torrito.wsapp.lyhht.ui.fragment.Tab2Fragment;
import com.torrito.wsapp.lyhht.ui.fragment.Tab3Fragment;
import com.torrito.wsapp.lyhht.ui.fragment.Tab4Fragment;
import com.torrito.wsapp.lyhht.ui.web.WsWebView;
import com.torrito.wsapp.lyhht.util.FastJsonUtils;
import com.torrito.wsapp.lyhht.util.JPushMsgUtil;
import com.torrito.wsapp.lyhht.util.SharedPreferencesUtil;
import com.torrito.wsapp.lyhht.util.StatusBarUtil;
import com.torrito.wsapp.lyhht.util.StringUtils;
import com.torrito.wsapp.lyhht.util.TLog;
import com.yzq.zxinglibrary.android.CaptureActivity;

public class MainUI extends BaseFragmentUI {

    /**
     * Action the receiver is registered for in onCreate; a broadcast with it, while this activity
     * exists, shows the message's alert as a toast.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.torrito.wsapp.MESSAGE_RECEIVED_ACTION";

    /**
     * Set in onCreate to the most recently created MainUI; onDestroy does not reset it.
     */
    public static MainUI instance;
    /**
     * True only between onResume and onPause, that is, while this activity is in the foreground.
     */
    public static boolean isFront = false;
    /**
     * Request code for the scan activity, matched in onActivityResult; permission requests use
     * REQUEST_CAMERA and REQUEST_LOCATION instead.
     */
    public static int REQUEST_CODE = 1;


    ImageView tab1Img, tab2Img, tab3Img, tab4Img;
    TextView tab1Tv, tab2Tv, tab3Tv, tab4Tv;

    BaseFragment fragmentHome, fragmentClassify, fragmentCart, fragmentMine;

    /**
     * Selected tab, 1 to 4, set only by setSelectItem(TextView). It stays 0 after onCreate until a
     * panel is clicked, because fillContent shows home without selecting tab 1.
     */
    int currentIndex;

    public WebView webview;

    /// 扫描二维码--------------
    private static final int REQUEST_CAMERA = 0;//相机权限
    private static final int REQUEST_LOCATION = 10;//定位权限
    /**
     * Stored by scan and passed to WsWebView.callFunction together with the scanned text.
     */
    private String callbackScanFn;//扫一扫的回调地址
    /**
     * WebView that asked for the scan; only a WsWebView instance receives the result.
     */
    private WebView curWebView;//当前的载体

    // 在前台时收到的推送消息
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw extra is first normalised by JPushMsgUtil and then parsed. A blank alert
            // produces no toast.
            String extra = JPushMsgUtil.handleNotificationMsg(intent.getStringExtra("cn.jpush.android.EXTRA"));
            String alert = FastJsonUtils.toBean(extra, JPushMessages.class).getAlert();
            if (StringUtils.isNotBlank(alert)) {
                showToastMsg(alert);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TLog.i("MainUI create!!");

        instance = this;

        // initViews must run before initEvents and fillContent, because the listeners and
        // setSelectItem use the tab views. The tab 1 listener shows fragmentHome without a null
        // check, so fillContent must create it before any click.
        initViews();
        initEvents();
        fillContent();

        StatusBarUtil.StatusBarLightMode(this);

        //检查更新
        checkVersion();

        // Location starts at once when the permission is already held; otherwise it starts from
        // onRequestPermissionsResult after a grant.
        requestLocationPermission();

        // Paired with unregisterReceiver in onDestroy, so the receiver is active for the whole
        // activity lifetime, not only while isFront is true.
        registerReceiver(messageReceiver, new IntentFilter(MESSAGE_RECEIVED_ACTION));

        //自动登录, 同步cookie
        String uuid = SharedPreferencesUtil.getString("USERUUID", "");
        // LoginCookieSynTask runs only when a non-blank id was saved under USERUUID.
        if (StringUtils.isNotBlank(uuid)) {
            new LoginCookieSynTask(uuid).execute();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        TLog.i("MainUI onNewIntent!!");

        // The default is -1 when no index extra is present. An intent without one, like the one
        // NotifycationApi builds, leaves the tab unchanged, and so does index 0.
        int index = intent.getIntExtra("index", -1);
        String url = intent.getStringExtra("url");
        if (index > 0) {
            setSelectItem(index, url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }


    /**
     * Starts UpdateService with the extra checkversion=1; the service decides what to do with it.
     */
    public void checkVersion() {
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("checkversion", "1");
        startService(intent);
    }

    public void initViews() {
        tab1Tv = findViewById(R.id.tab1_tv);
        tab2Tv = findViewById(R.id.tab2_tv);
        tab3Tv = findViewById(R.id.tab3_tv);
        tab4Tv = findViewById(R.id.tab4_tv);

        tab1Img = findViewById(R.id.tab1_img);
        tab2Img = findViewById(R.id.tab2_img);
        tab3Img = findViewById(R.id.tab3_img);
        tab4Img = findViewById(R.id.tab4_img);
    }


    private void hideFragment(FragmentTransaction transaction) {
        // The back stack count is only logged. Every tab fragment created so far is hidden; those
        // still null are skipped.
        int cnt = getSupportFragmentManager().getBackStackEntryCount();
        TLog.i("fragmentCnt :" + cnt);
        if (fragmentHome != null) {
            transaction.hide(fragmentHome);
        }
        if (fragmentClassify != null) {
            transaction.hide(fragmentClassify);
        }
        if (fragmentCart != null) {
            transaction.hide(fragmentCart);
        }
        if (fragmentMine != null) {
            transaction.hide(fragmentMine);
        }
    }

    /**
     * Switches tabs by putting url on the panel's tag and calling performClick, so the same
     * listener path runs as for a user tap. Nothing happens when index equals currentIndex or lies
     * outside 1..4. Example: right after onCreate currentIndex is 0, so setSelectItem(1, url)
     * still clicks tab 1 and refills home with url. The tag is never cleared, so later manual taps
     * on that panel pass the same url again.
     */
    public void setSelectItem(int index, String url) {
        if (currentIndex != index) {
            if (index == 1) {
                findViewById(R.id.tab1_panel).setTag(url);
                findViewById(R.id.tab1_panel).performClick();
            } else if (index == 2) {
                findViewById(R.id.tab2_panel).setTag(url);
                findViewById(R.id.tab2_panel).performClick();
            } else if (index == 3) {
                findViewById(R.id.tab3_panel).setTag(url);
                findViewById(R.id.tab3_panel).performClick();
            } else if (index == 4) {
                findViewById(R.id.tab4_panel).setTag(url);
                findViewById(R.id.tab4_panel).performClick();
            }
        }
    }

    /**
     * Colours all four labels black and the given one tab_menu_active, then sets currentIndex and
     * the icons by identity comparison with the tab TextViews. A view that is none of them is
     * coloured but leaves currentIndex and the icons unchanged; null returns with no change.
     */
    public void setSelectItem(TextView view) {
        if (view == null) {
            return;
        }
        if (view != null) {
            tab1Tv.setTextColor(getResources().getColor(R.color.black));
            tab2Tv.setTextColor(getResources().getColor(R.color.black));
            tab3Tv.setTextColor(getResources().getColor(R.color.black));
            tab4Tv.setTextColor(getResources().getColor(R.color.black));
            view.setTextColor(getResources().getColor(R.color.tab_menu_active));

            if (tab1Tv == view) {
                currentIndex = 1;
                tab1Img.setImageResource(R.drawable.icon_home_sel);
                tab2Img.setImageResource(R.drawable.icon_classify_nor);
                tab3Img.setImageResource(R.drawable.icon_shopcart_nor);
                tab4Img.setImageResource(R.drawable.icon_user_nor);
            } else if (tab2Tv == view) {
                currentIndex = 2;
                tab1Img.setImageResource(R.drawable.icon_home_nor);
                tab2Img.setImageResource(R.drawable.icon_classify_sel);
                tab3Img.setImageResource(R.drawable.icon_shopcart_nor);
                tab4Img.setImageResource(R.drawable.icon_user_nor);
            } else if (tab3Tv == view) {
                currentIndex = 3;
                tab1Img.setImageResource(R.drawable.icon_home_nor);
                tab2Img.setImageResource(R.drawable.icon_classify_nor);
                tab3Img.setImageResource(R.drawable.icon_shopcart_sel);
                tab4Img.setImageResource(R.drawable.icon_user_nor);
            } else if (tab4Tv == view) {
                currentIndex = 4;
                tab1Img.setImageResource(R.drawable.icon_home_nor);
                tab2Img.setImageResource(R.drawable.icon_classify_nor);
                tab3Img.setImageResource(R.drawable.icon_shopcart_nor);
                tab4Img.setImageResource(R.drawable.icon_user_sel);
            }
        }
    }

    /**
     * Each listener builds one transaction: hide all tab fragments, show or add the target, pass
     * the panel tag (null unless setSelectItem set it) to its fillContent, commit, then update the
     * tab bar.
     */
    public void initEvents() {
        findViewById(R.id.tab1_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                hideFragment(transaction);
                // fragmentHome always exists here because fillContent created it in onCreate.
                transaction.show(fragmentHome);
                fragmentHome.fillContent((String) v.getTag());
                // Unlike commit, this does not throw once the activity state has been saved, but
                // then the change may be lost on restore.
                transaction.commitAllowingStateLoss();
                setSelectItem(tab1Tv);
            }
        });

        findViewById(R.id.tab2_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                hideFragment(transaction);

                // Tabs 2 to 4 are created only on first selection, added to the shared container
                // and put on the back stack; later selections only show the existing instance.
                if (fragmentClassify == null) {
                    fragmentClassify = new Tab2Fragment();
                    transaction.add(R.id.fragment_content_main, fragmentClassify);
                    fragmentClassify.fillContent((String) v.getTag());
                    transaction.addToBackStack(null);
                } else {
                    transaction.show(fragmentClassify);
                    fragmentClassify.fillContent((String) v.getTag());
                }
                transaction.commitAllowingStateLoss();
                setSelectItem(tab2Tv);
            }
        });

        findViewById(R.id.tab3_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                hideFragment(transaction);
                if (fragmentCart == null) {
                    fragmentCart = new Tab3Fragment();
                    transaction.add(R.id.fragment_content_main, fragmentCart);
                    fragmentCart.fillContent((String) v.getTag());
                    transaction.addToBackStack(null);
                } else {
                    transaction.show(fragmentCart);
                    fragmentCart.fillContent((String) v.getTag());
                }
                transaction.commitAllowingStateLoss();
                setSelectItem(tab3Tv);
            }
        });

        findViewById(R.id.tab4_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                hideFragment(transaction);
                if (fragmentMine == null) {
                    fragmentMine = new Tab4Fragment();
                    transaction.add(R.id.fragment_content_main, fragmentMine);
                    fragmentMine.fillContent((String) v.getTag());
                    transaction.addToBackStack(null);
                } else {
                    transaction.show(fragmentMine);
                    fragmentMine.fillContent((String) v.getTag());
                }
                transaction.commitAllowingStateLoss();
                setSelectItem(tab4Tv);
            }
        });
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint only.
     */
    long pressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The app exits only when two back presses come within 800 ms. Example: a press at t
            // and another at t+500 ms exit; a press at t+900 ms shows the hint again and resets
            // pressTime. Back is consumed here and not passed to super.
            if (System.currentTimeMillis() - pressTime > 800) {
                pressTime = System.currentTimeMillis();
                showToastMsg("再按一次, 退出程序");
            } else {

                // Finishing, killing the own process and calling System.exit in sequence ends the
                // whole app, not just this activity.
                this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void fillContent() {
        // This method is only called from onCreate, so a non-empty back stack here can only come
        // from fragments restored with the activity state. Their views are removed and the stack
        // is popped so that only the new home fragment remains.
        int cnt = getSupportFragmentManager().getBackStackEntryCount();
        if (cnt == 0) {
            TLog.i("fragment正常!" + cnt);
        } else {

            FrameLayout view = findViewById(R.id.fragment_content_main);
            TLog.i("fragment异常!" + cnt + ",开始清除!" + view.getChildCount());
            view.removeAllViews();

			/* 先把多余没释放fragments进行释放 */
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < cnt; i++) {
                try {
                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry,
                    // and executePendingTransactions applies it immediately. Exceptions from
                    // either call are only printed, so start-up continues.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fm.executePendingTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


        // Home is always a new instance and is the only tab added here; like the lazily added
        // tabs, it also goes on the back stack.
        fragmentHome = new HomeFragment();
        transaction.add(R.id.fragment_content_main, fragmentHome);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns null before any MainUI has run onCreate.
     */
    public static MainUI getInstance() {
        return instance;
    }


    /**
     * Stores the requesting WebView and callback name, then scans at once or after the camera
     * permission is granted. A second call before the result overwrites both, so the result goes
     * to the latest caller.
     */
    public void scan(WebView webView, String callbackScanFn) {
        curWebView = webView;
        this.callbackScanFn = callbackScanFn;
        requestCameraPermission();
    }

    public void doScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned text arrives in the codedContent extra. A cancelled scan, missing data or a
        // caller that is not a WsWebView drops the result without notice.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("codedContent");
                    if (curWebView != null && curWebView instanceof WsWebView) {
                        ((WsWebView) curWebView).callFunction(callbackScanFn, content);
                    }
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty grantResults, which happens when the request is interrupted, counts as a denial
        // just like a refusal and only shows a toast.
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doScan();
            } else {
                Toast.makeText(this, " no Permission", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                WsApplication.getInstance().startLocation();
            } else {
                Toast.makeText(this, " no Permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            doScan();
        }
    }

    private void requestLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION);
        } else {
            WsApplication.getInstance().startLocation();
        }
    }

}
