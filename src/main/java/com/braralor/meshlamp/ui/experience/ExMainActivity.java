/*
 * Runs the experience-mode main screen: a ViewPager with a single DeviceListFragment filled with
 * three fixed sample lights instead of real mesh devices. onCreate builds the views and the
 * fragment and fills shared AppState fields that are still null. It also initializes the
 * application when TelinkLightService has no instance, and registers two broadcast receivers that
 * onDestroy unregisters. onStart may ask once for Bluetooth to be enabled, puts the sample devices
 * into mDeviceArray, reloads the fragment, and pushes the array to it 10 ms later on the main
 * handler. onCreate creates mDeviceArray and mDeviceListFragment, so it must run before onStart
 * uses them.
 */
package com.braralor.meshlamp.ui.experience;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.BaseActivity;

import java.util.LinkedList;
import java.util.List;

import unnamed.AppState;
import unnamed.BaseFragment;
import unnamed.MeshDeviceInfo;
import unnamed.DeviceListFragment;
import unnamed.MainPagerAdapter;
import unnamed.StatusBarUtil;

public class ExMainActivity extends BaseActivity {

    public MeshLampApplication mMeshLampApplication;
    /**
     * log
     */
    private static final String TAG = ExMainActivity.class.getSimpleName();

    private List<BaseFragment> mFragmentList;
    private MainPagerAdapter mAdapter;

    private TextView mTitle;
    private LinearLayout mLlBackView;
    private ViewPager mFragViewPage;
    private DeviceListFragment mDeviceListFragment;

    /**
     * 顶部标题栏
     */
    private RelativeLayout mRlTopTitle;
    private ImageView mSetting;
    /**
     * Keyed by mesh address; it holds only the sample devices from getExperienceData, and
     * refreshDeviceList hands it whole to the fragment.
     */
    private SparseArray<MeshDeviceInfo> mDeviceArray;

    /**
     * 返回按钮的 点击事件
     */
    private void onBackClicked(View v) {
        finish();
    }

    /**
     * 标题栏的点击事件
     */
    private void onTitleClicked(View v) {
        mDeviceListFragment.scrollToTop();
    }

    /**
     * 刷新设备列表
     */
    private void refreshDeviceList() {
        mDeviceListFragment.updateDevices(mDeviceArray);
    }

    /**
     * 体验模式下获取虚拟数据
     */
    private void getExperienceData() {
        MeshDeviceInfo info1 = new MeshDeviceInfo();
        info1.name = getString(R.string.light_a_bulb);
        info1.iconRes = R.drawable.icon_device_a_bulb_light_on;
        info1.meshAddress = -1;
        info1.connectionStatus = ConnectionStatus.ON;
        MeshDeviceInfo info2 = new MeshDeviceInfo();
        info2.name = getString(R.string.light_vlz_b);
        info2.iconRes = R.drawable.icon_device_ceiling_light_on;
        info2.meshAddress = -2;
        info2.connectionStatus = ConnectionStatus.ON;
        MeshDeviceInfo info3 = new MeshDeviceInfo();
        info3.name = getString(R.string.light_floor_lamp);
        info3.iconRes = R.drawable.icon_device_table_lamp_on;
        info3.meshAddress = -3;
        info3.connectionStatus = ConnectionStatus.ON;
        // Entries are appended in ascending key order -3, -2, -1. On a later onStart each key
        // already exists, so SparseArray.append falls back to put and replaces the entry, keeping
        // three devices instead of adding copies.
        mDeviceArray.append(-3, info3);
        mDeviceArray.append(info2.meshAddress, info2);
        mDeviceArray.append(info1.meshAddress, info1);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it reports Bluetooth changes for
     * the activity's whole lifetime, including while the activity is stopped.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields 0, which matches neither handled state, so the broadcast
                // is ignored; intermediate states such as turning on or turning off are ignored as
                // well.
                final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        showToast(getString(R.string.ble_open));
                        TelinkLightService.Instance().idleMode(true);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        showToast(getString(R.string.ble_close));
                        break;
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Priority only affects ordered broadcasts; it places this receiver just below the
        // system-high level.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        }
    };

    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver, filter);
    }

    /**
     * 设置当前显示的Fragment
     */
    private void setCurrPage() {
        // Must run after onCreate has set mFragmentList and mFragViewPage. It creates the fragment
        // that onTitleClicked, refreshDeviceList and onStart rely on, as the only page, shown
        // without animation.
        FragmentManager manager = getSupportFragmentManager();
        mDeviceListFragment = new DeviceListFragment();
        mFragmentList.add(mDeviceListFragment);
        mAdapter = new MainPagerAdapter(manager, mFragmentList);
        mFragViewPage.setAdapter(mAdapter);
        mFragViewPage.setCurrentItem(0, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //修改状态栏颜色
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        //将mFragmentList实例化
        mFragmentList = new LinkedList<>();
        //初始化ViewPager
        mFragViewPage = findViewById(R.id.main_viewpager);
        mRlTopTitle = findViewById(R.id.rl_main_top_title);
        mLlBackView = findViewById(R.id.ll_back_view);
        // 设置图标按钮
        mSetting = findViewById(R.id.enter_setting);
        // 标题文本
        mTitle = findViewById(R.id.tv_title);
        mTitle.setText("虚拟体验");
        mSetting.setVisibility(View.GONE);
        //显示返回按键
        mLlBackView.setVisibility(View.VISIBLE);
        //设置在ViewPager中需要显示的Fragment展示
        setCurrPage();
        mMeshLampApplication = (MeshLampApplication) this.getApplication();
        // Shared AppState fields are filled only when still null, so values already set elsewhere
        // in the process are kept.
        if (AppState.context == null)
            AppState.context = mMeshLampApplication;
        // Started from its own icon, no launcher or main screen has made these yet.
        if (AppState.mainHandler == null)
            AppState.mainHandler = new Handler();
        // Application setup runs only when no service instance exists, so coming back to this
        // screen while the app is running does not repeat it.
        if (TelinkLightService.Instance() == null)
            mMeshLampApplication.doInit();
        mLlBackView.setOnClickListener(v -> ExMainActivity.this.onBackClicked(v));
        //注册广播监听蓝牙打开状态
        registerReceiver();
        registerWifiReceiver();
        //记录当前页面的App状态
        AppState.registerActivity(this, ExMainActivity.class.getSimpleName());
        //初始化设备列表集合
        mDeviceArray = new SparseArray<>();
        //设置顶部标题栏的的点击事件
        mRlTopTitle.setOnClickListener(v -> ExMainActivity.this.onTitleClicked(v));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //清除当前页面的App状态
        AppState.unregisterActivity(ExMainActivity.class.getSimpleName());
        //注销蓝牙打开状态广播
        unregisterReceiver(mReceiver);
        //注销WIFI打开状态广播
        unregisterReceiver(mWifiReceiver);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs only when the activity returns from being stopped, not on first launch,
        // so this re-initialization never happens on the first start.
        if (!TelinkLightService.Instance().isLogin() && AppState.getInstance().getMesh() == null) {
            //重新初始化
            mMeshLampApplication.doInit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // bleEnableRequested makes the enable-Bluetooth prompt appear at most once while the flag
        // stays set, even though onStart runs on every return to the screen. A null adapter is
        // treated like a disabled one.
        if (!AppState.bleEnableRequested) {
            // 查看蓝牙是否开启，没开启则开启蓝牙
            final BluetoothAdapter adapter = LeBluetooth.getInstance().getAdapter(this);
            if (adapter == null || !adapter.isEnabled()) {
                Intent mIntent = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(mIntent, 1);
                AppState.bleEnableRequested = true;
            }
        }
        //获取体验虚拟数据，放入集合
        getExperienceData();
        // The list is refreshed 10 ms later on the main handler rather than right after reloadDevices(),
        // so the fragment has a moment to get ready first.
        mDeviceListFragment.reloadDevices();
        //更新数据列表
        AppState.mainHandler.postDelayed(this::refreshDeviceList, 10);
    }
}
