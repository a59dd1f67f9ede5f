/*
 * Runs the three-tab home screen: a ViewPager of the home, message and more pages follows a bottom
 * tab bar, and tabs past the first need a login. On creation it asks the server for a newer
 * version, registers receivers for Agora login status, connectivity and image upload results,
 * tries an Agora login two seconds later, and watches the proximity sensor to cover the screen
 * while the channel is not offline. The static instance and mNetEvent let other classes reach it,
 * and onDestroy undoes the registrations. Back is handled per tab.
 */
package com.zenvetia.doctor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.zenvetia.doctor.R;
import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AgoraStatusEnum;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.app.AppManager;
import com.zenvetia.doctor.app.AppUpdater;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.request.VersionApi;
import com.zenvetia.doctor.bean.BottomBarTabBean;
import com.zenvetia.doctor.bean.ServiceVersionInfoBean;
import com.zenvetia.doctor.receiver.AgoraStatusReceiver;
import com.zenvetia.doctor.receiver.ImageUploadReceiver;
import com.zenvetia.doctor.receiver.NetBroadcastReceiver;
import com.zenvetia.doctor.ui.activity.base.BaseActivity;
import com.zenvetia.doctor.ui.adapter.BaseFragmentAdapter;
import com.zenvetia.doctor.ui.fragment.home.ChatMessageFragment;
import com.zenvetia.doctor.ui.fragment.home.HomeFragment;
import com.zenvetia.doctor.ui.fragment.home.MoreFragment;
import com.zenvetia.doctor.ui.widget.FullScreenDialog;
import com.zenvetia.doctor.utils.NetworkUtils;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements NetBroadcastReceiver.NetChangeListener {
    /**
     * Public request codes (0x66 is 102, 0x65 is 101) named for chat picks; onActivityResult
     * passes any code on to the page on screen, so the page that started the request gets the
     * result.
     */
    public static final int REQUEST_SELECT_FILE_FOR_CHAT = 0x66;
    public static final int REQUEST_TAKE_PHOTO_FOR_CHAT = 0x65;
    /**
     * mTitles, mIconUnselectIds and mIconSelectIds are parallel: index i is tab i and also
     * fragment i in mFragments, so all of them must keep the same length and order.
     */
    private String mTitles[] = {"网上医院", "消息", "我的"};
    private int mIconUnselectIds[] = {
            R.mipmap.icon_tab_home_unselect,
            R.mipmap.icon_tab_speech_unselect,
            R.mipmap.icon_tab_more_unselect};
    private int mIconSelectIds[] = {
            R.mipmap.icon_tab_home_select,
            R.mipmap.icon_tab_speech_select,
            R.mipmap.icon_tab_more_select,};

    private ArrayList<Fragment> mFragments;
    public HomeFragment mHomeFragment;
    public MoreFragment mMoreFragment;
    public ChatMessageFragment mChatMessageFragment;
    private ArrayList<CustomTabEntity> mTabEntities;
    private NetBroadcastReceiver mNetBroadcastReceiver;
    /**
     * Static listener slot, set to this activity in registerNetReceiver and cleared in onDestroy
     * only while it still points here.
     */
    public static NetBroadcastReceiver.NetChangeListener mNetEvent;
    private ImageUploadReceiver mImageUploadReceiver;
    private AgoraStatusReceiver mReceiver;
    private CommonTabLayout mBottomBar;
    private ViewPager mViewPager;

    /**
     * Time in ms of the last Back press on the first tab; it is 0 until then, so the first press
     * always falls outside the two-second window.
     */
    private long mExitTime;
    private SensorManager mSensorManager;
    private FullScreenDialog mFullScreenDialog;

    /**
     * Last created MainActivity, set at the end of onCreate and read through getInstance; null
     * before any has been created.
     */
    private static MainActivity instance;

    public static MainActivity getInstance(){
        return instance;
    }

    public void setInstance(MainActivity instance){
        this.instance = instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The version check starts first, but its reply comes later through the callback, so it
        // does not hold up building the tabs.
        getServiceVersionInfo();

        mViewPager = (ViewPager) findViewById(R.id.vp_content);
        mBottomBar = (CommonTabLayout) findViewById(R.id.bottom_bar);

        mHomeFragment = new HomeFragment();
        mChatMessageFragment = new ChatMessageFragment();
        mMoreFragment = new MoreFragment();
        mFragments = new ArrayList<Fragment>();
        mFragments.add(mHomeFragment);
        mFragments.add(mChatMessageFragment);
        mFragments.add(mMoreFragment);
        mViewPager.setAdapter(new BaseFragmentAdapter(getSupportFragmentManager(), mFragments, mTitles));

        //添加tab
        mTabEntities = new ArrayList<>();
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new BottomBarTabBean(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        // A limit of 3 with 3 pages keeps every page alive, so none is destroyed and rebuilt while
        // the user switches tabs.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mBottomBar.setTabData(mTabEntities);
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tabs 1 and 2 need a login: when AppManager.checkLogin returns false, the bar and
                // the pager go back to tab 0. Opening tab 1 also clears the unread count and its
                // dot.
                if (position != 0) {
                    if (!AppManager.checkLogin(mActivity)) {
                        mBottomBar.setCurrentTab(0);
                        mViewPager.setCurrentItem(0);
                    } else {
                        mViewPager.setCurrentItem(position);
                        if (position == 1) {
                            setUnreadMsg(0);
                        }
                    }
                } else {
                    mBottomBar.setCurrentTab(0);
                    mViewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabReselect(int position) {
                if (position == 1) {
                    setUnreadMsg(0);
                }
                Log.i("xzAgoraEngine", position + "");
            }
        });
        // 注册广播
        registerReceiver();
        registerNetReceiver();
        registerImageUploadReceiver();

        // Runs on the main thread two seconds after creation, in foreground mode (isBackground
        // false); loginAgora itself skips the call when the user is not logged in or signalling is
        // already online.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginAgora(false);
            }
        }, 2000);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
// 注册距离感应器
        mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Published last, after the tabs and receivers are set up, so callers of getInstance see a
        // built activity.
        setInstance(this);
    }
    /**
     * A reading of exactly 0 counts as near. When near and the channel is not OFF_LINE, a
     * full-screen dialog is shown; it is created once and then reused. When near and OFF_LINE,
     * nothing happens. Any other reading dismisses the dialog if it exists.
     */
    private SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] its = event.values;
            if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                if (its[0] == 0.0) {// 贴近手机
                    if (AgoraManager.channelStatus == AgoraStatusEnum.OFF_LINE) {
                        return;
                    }
                    // 开启全屏悬浮窗
                    if (mFullScreenDialog == null) {
                        mFullScreenDialog = new FullScreenDialog(mActivity);
                    }
                    mFullScreenDialog.show();
                } else {// 远离手机
                    if (mFullScreenDialog != null) {
                        // 隐藏全屏悬浮窗
                        mFullScreenDialog.dismiss();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * An update is offered only when serverVersion is above the installed versionCode, for example
     * 12 over 11; an equal or lower number does nothing. A parse failure, missing data or package
     * lookup error lands in the catch and is only logged, as is a network error.
     */
    private void getServiceVersionInfo() {
        VersionApi.checkUpdate(new ResponseHandler(mActivity) {
            @Override
            public void onSuccess(String response) {
                try {
                    ServiceVersionInfoBean bean = new Gson().fromJson(response, ServiceVersionInfoBean.class);
                    ServiceVersionInfoBean.VersionInfo version = bean.getData();
                    int curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    if (version.getServerVersion() > curVersion) {
                        updateApp(version);
                    }
                } catch (Exception e) {
                    Log.i("tt", "更新失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.i("tt", "获取版本信息失败");
            }
        });
    }

    /**
     * A lastForce whose text form is "1" makes the update forced; any other value, such as 0,
     * leaves it optional.
     */
    private void updateApp(ServiceVersionInfoBean.VersionInfo version) {
        AppUpdater appUpdater = new AppUpdater(mActivity, version.getUpdateUrl());
        appUpdater.setVersionName(version.getVersionName())
                .setFileSize(version.getAppSize())
                .setDescription(version.getUpgradeInfo())
                .setForceUpdate("1".equals(String.valueOf(version.getLastForce())));
        appUpdater.show();
    }

    /**
     * 注册网络状态广播
     */
    public void registerNetReceiver() {
        MainActivity.mNetEvent = this;
        mNetBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetBroadcastReceiver, filter);
    }

    /**
     * 注册接收图片压缩上传结果广播
     */
    public void registerImageUploadReceiver() {
        mImageUploadReceiver = new ImageUploadReceiver();
        // Listens for the app-defined action that carries image compression and upload results.
        IntentFilter filter = new IntentFilter("com.zenvetia.doctor.message.BROADCAST");
        registerReceiver(mImageUploadReceiver, filter);
    }

    @Override
    public void onNetChange(final int netType) {
        // Waits 1000 ms before passing the validity of netType to the home page's network UI.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHomeFragment.updateNetUIState(NetworkUtils.isValidNetworkType(netType));
            }
        }, 1000);
    }

    /**
     * Stores the count in AppContext, then shows or hides the dot on tab 1 on the UI thread, so
     * any thread may call it. For example, 3 shows the dot, and 0 or a negative value hides it.
     */
    public void setUnreadMsg(final int unreadMsg) {
        AppContext.unreadCount = unreadMsg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (unreadMsg > 0) {
                    mBottomBar.showDot(1);
                } else {
                    mBottomBar.hideMsg(1);
                }
            }
        });
    }

    /**
     * false hides the bar with GONE, so the pager can take its space.
     */
    public void setBottomBarVisiable(boolean visiable) {
        mBottomBar.setVisibility((!visiable) ? View.GONE : View.VISIBLE);
    }

    /**
     * Any signal status other than ON_LINE, while the app session is logged in, leads to a new
     * login call.
     */
    public void loginAgora(boolean isBackground) {
        // 保证已登录, 且不在登录成功的状态下, 再调登录接口
        if (AppContext.isLoggedIn && AgoraManager.signalStatus != AgoraStatusEnum.ON_LINE) {
            AgoraManager.getInstance().login(mActivity, isBackground);
        }
    }

    /**
     * 动态注册声网登录广播
     */
    public void registerReceiver() {
        // This no-argument method shares the framework's name; the call below resolves to the
        // inherited two-argument registerReceiver. One receiver, bound to this activity, gets the
        // login success, login failure and logout actions.
        mReceiver = new AgoraStatusReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.agora_login_success");// 声网登录成功
        filter.addAction("action.agora_login_fail");// 声网登录失败
        filter.addAction("action.agora_logout");// 声网登出广播

        registerReceiver(mReceiver, filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on every tab. Tab 0 needs two presses within 2000 ms: a press at t
        // shows the hint and stores t, a second at t+1500 exits, and one at t+2500 shows the hint
        // again. Tab 1 returns to tab 0. Tab 2 walks back through the More page first and returns
        // to tab 0 only when isBaseUrl is true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 双击退出程序
            int tabIdx = mBottomBar.getCurrentTab();
            if (tabIdx == 0) {
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_LONG).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    AppManager.getInstance().exitApp(mActivity);
                }
            } else if (tabIdx == 1) {
                mBottomBar.setCurrentTab(0);
                mViewPager.setCurrentItem(0);
            } else if (tabIdx == 2) {
                if (mMoreFragment.isBaseUrl()) {
                    mBottomBar.setCurrentTab(0);
                    mViewPager.setCurrentItem(0);
                } else {
                    mMoreFragment.back();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the page in view, the one that started the request, before the
        // default handling runs.
        Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate registered, so nothing keeps or calls this activity once it is
        // gone.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mNetBroadcastReceiver);
        unregisterReceiver(mImageUploadReceiver);
        mSensorManager.unregisterListener(mSensorListener);
        // Another MainActivity may have replaced the static listener since, so only this
        // activity's own entry is cleared.
        if (mNetEvent == this) {
            mNetEvent = null;
        }
        super.onDestroy();
    }
}
