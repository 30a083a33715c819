/*
 * Main screen of the lamp app: it hosts the device-list fragment in a ViewPager, keeps a login to
 * the current mesh going and turns mesh notifications into list updates. onCreate builds the page
 * and starts a version check. onStart registers for the application's mesh events. onResume checks
 * for a changed mesh and calls autoConnect, which logs in with the mesh's name and password and
 * turns on periodic status notifications. Events arrive in performed and go to handlers that merge
 * online reports into mDeviceSparseArray and the shared AppState.devices cache, then push them to
 * the fragment.
 */
package com.braralor.meshlamp.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.telink.TelinkApplication;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.powersilicon.R;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.deal.IVersionCheck;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;

import java.util.LinkedList;
import java.util.List;

import unnamed.AppState;
import unnamed.BaseFragment;
import unnamed.CommandSender;
import unnamed.ConnectParams;
import unnamed.DayNightBean;
import unnamed.MeshDeviceInfo;
import unnamed.DeviceInfoFactory;
import unnamed.DeviceListFragment;
import unnamed.DeviceStatusEvent;
import unnamed.AppLog;
import unnamed.DatabaseManager;
import unnamed.MainPagerAdapter;
import unnamed.MeshErrorEvent;
import unnamed.NotificationEvent;
import unnamed.ParamsFactory;
import unnamed.PreferenceStore;
import unnamed.RefreshParams;
import unnamed.ServiceEvent;
import unnamed.StatusBarUtil;
import unnamed.VersionChecker;
import unnamed.DeviceStatus.StatusItem;

/**
 * 应用的主界面,用于展示设备列表
 */
public class MainActivity extends BaseActivity
        implements EventListener<String>, IVersionCheck {
    private final static String TAG = MainActivity.class.getSimpleName();

    /**
     * 定义主界面Fragment的List集合
     **/
    private List<BaseFragment> mFragmentList;
    /**
     * 定义主界面ViewPager控件,用于加载设备列表
     */
    private ViewPager mFragViewPage;
    /**
     * 定义刷新控件,用于刷新列表
     */
    private SwipeRefreshLayout mSrlRefresh;
    /**
     * 定义设备列表fragment
     */
    private DeviceListFragment mDeviceListFragment;
    /**
     * 定义主界面的适配器
     */
    private MainPagerAdapter mAdapter;
    /**
     * 设置图标
     */
    private ImageView mSetting;
    /**
     * 顶部标题栏的布局
     */
    private RelativeLayout mRlTopTitle;
    /**
     * 应用实例
     */
    public MeshLampApplication mMeshLampApplication;
    /**
     * 设备列表缓存集合
     */
    private SparseArray<MeshDeviceInfo> mDeviceSparseArray;
    /**
     * 登陆进度展示
     */
    private ProgressBar mProgressBar;
    /**
     * Mesh remembered at the last check; checkNetworkSwitch compares its name with AppState's
     * current mesh to notice that the user changed networks.
     */
    private Mesh mMesh;// 当前mesh网络

    /**
     * Holds only the low byte of the connected device's mesh address; onDeviceStatusChanged sets
     * it when status 3 arrives.
     */
    private int connectMeshAddress; // 登录后，记录mesh地址

    /**
     * 接收蓝牙开闭状态监听广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra falls back to 0, which matches neither case, so such an intent
                // is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        showToast(getString(R.string.ble_close));
                        break;
                    case BluetoothAdapter.STATE_ON:
                        showToast(getString(R.string.ble_open));
                        // When Bluetooth comes back on, the service is put into idle mode first
                        // and autoConnect then starts a new login; switching off only shows a
                        // toast.
                        TelinkLightService.Instance().idleMode(true);
                        autoConnect();
                        break;
                }
            }
        }
    };

    /**
     * 打开设置
     *
     * @param view 设置ImageView
     */
    private void openSettings(View view) {
        // AppState.activities is keyed by simple class name, so a non-null entry means a
        // SettingActivity is already registered and a second tap does not open another copy.
        if (AppState.activities.get(SettingActivity.class.getSimpleName()) == null) {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            intent.putExtra("page_type", 0);
            startActivity(intent);
        }
    }

    /**
     * 标题点击事件,点击滚动到顶部
     **/
    private void onTitleClick(View view) {
        mDeviceListFragment.scrollToTop();
    }

    /**
     * 刷新重连,刷新时如果没登录则重连
     */
    private void reconnectOnRefresh() {
        // A reconnect is started only when there is no login; otherwise the gesture just reports
        // the existing connection.
        if (!TelinkLightService.Instance().isLogin()) {
            autoConnect();
            showToast(getString(R.string.reset_connected));
        } else {
            showToast(getString(R.string.already_connected));
        }
        // The spinner is stopped after a fixed 2000 ms on the main handler, whether or not the
        // login has finished by then.
        AppState.mainHandler.postDelayed(this::stopRefreshing, 2000);
    }

    /**
     * 结束刷新动画
     */
    private void stopRefreshing() {
        if (mSrlRefresh.isRefreshing()) {
            mSrlRefresh.setRefreshing(false);
        }
    }

    /**
     * 判断所有设备是否有设备类型返回,若否返回该设备meshAddress,否则返回-1
     */
    private int findUntypedDevice() {
        // SparseArray keeps its keys in ascending order, so the lowest mesh address still holding
        // the placeholder type 0xA0FF, which onOnlineStatusNotify gives to devices of unknown
        // type, is returned first.
        for (int i = 0; i < mDeviceSparseArray.size(); i++) {
            if (mDeviceSparseArray.valueAt(i).deviceType == 0xA0FF) {
                return mDeviceSparseArray.valueAt(i).meshAddress;
            }
        }
        return -1;
    }

    /**
     * 版本检查失败
     *
     * @param errorCode 错误码
     */
    @Override
    public void checkError(int errorCode) {
        // Failure is only logged; the screen keeps working without a version result.
        Log.i("versionCheck", "版本检查失败:" + errorCode);
    }

    /**
     * 页面被创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: setCurrPage makes the list fragment that the screen updates.
        super.onCreate(null);
        // restart runs before any layout work: when AppState has no selected tab (-1), the app is
        // relaunched through LauncherActivity and this process is killed.
        restart();
        setContentView(R.layout.activity_main);
        Log.i(TAG, "onCreate");
        StatusBarUtil.setStatusBarColor(this,
                getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        // The list must exist before setCurrPage, which adds the device-list fragment to it.
        mFragmentList = new LinkedList<>();
        mFragViewPage = findViewById(R.id.main_viewpager);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        mSetting = findViewById(R.id.enter_setting);
        mRlTopTitle = findViewById(R.id.rl_main_top_title);
        mProgressBar = findViewById(R.id.pb_login);

        // setCurrPage needs mFragViewPage found above; it creates mDeviceListFragment, which
        // onStart, onResume and the event handlers then call.
        setCurrPage();
        mMeshLampApplication = (MeshLampApplication) this.getApplication();
        // AppState.context is filled in only when nothing has set it yet.
        if (AppState.context == null)
            AppState.context = mMeshLampApplication;
        // With no light service instance yet, the application is asked to initialise through
        // doInit before this screen uses the service.
        if (TelinkLightService.Instance() == null) {
            mMeshLampApplication.doInit();
        }
        mSetting.setOnClickListener(this::openSettings);
        registerReceiver();
        // Devices reported present in this session, keyed by mesh address; status notifications
        // fill it, and login, offline and a mesh change clear it.
        mDeviceSparseArray = new SparseArray<MeshDeviceInfo>();

        // Stored here so checkNetworkSwitch in onResume can tell whether the mesh was changed
        // elsewhere.
        mMesh = AppState.getInstance().getMesh();

        // The group and device caches are rebuilt only when absent, so existing entries survive a
        // recreation of this activity.
        if (AppState.groups == null) AppState.getInstance().resetGroupCache();
        if (AppState.devices == null) AppState.getInstance().resetDeviceCache();

        AppState.registerActivity(this, MainActivity.class.getSimpleName());
        mRlTopTitle.setOnClickListener(this::onTitleClick);
        mSrlRefresh.setOnRefreshListener(this::reconnectOnRefresh);

        // This activity is passed as the callback, and results come back through versionCheck or
        // checkError.
        String localVersion = VersionChecker.create(this).getCurrentVersion();
        String appName = getString(R.string.app_name);
        VersionChecker.getInstance(getApplicationInfo().packageName,
                this)
                .checkVersion(localVersion,
                        appName, VersionChecker.isChinaSim(this));
    }

    /**
     * 页面被销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current mesh name is saved before shutdown so it can be restored next time, when
        // there is a mesh.
        if (!AppState.getInstance().hasNoMesh())
            PreferenceStore.saveMeshAccount(AppState.getInstance().getMesh().name);
        // Teardown mirrors setup: the receiver from registerReceiver is removed, the service's
        // automatic status refresh is turned off and the application stops sending events here.
        unregisterReceiver(mReceiver);
        DatabaseManager.getInstance().shutdown();
        TelinkLightService.Instance().autoRefreshNotify(false, null);
        mMeshLampApplication.removeEventListener(this);
        AppState.unregisterActivity(MainActivity.class.getSimpleName());
    }

    /**
     * 页面被调用暂停
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 页面被重启
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // After a restart, the app is initialised again only when there is neither a login nor a
        // mesh.
        if (!TelinkLightService.Instance().isLogin() && AppState.getInstance().getMesh() == null) {
            mMeshLampApplication.doInit();
        }
    }

    /**
     * 页面恢复
     */
    @Override
    public void onResume() {
        super.onResume();
        // checkNetworkSwitch runs before autoConnect, so a newly chosen mesh gets an empty list
        // before its login starts.
        checkNetworkSwitch();
        autoConnect();
        // Resetting AppState.loaded lets the status-0 and status-3 branches of
        // onDeviceStatusChanged run again.
        AppState.loaded = false;
        // A second try after 2000 ms covers the case where the first autoConnect did not lead to a
        // login.
        AppState.mainHandler.postDelayed(this::reconnectIfIdle, 2000);
    }

    /**
     * Run from the delayed task in onResume; it reconnects only when still not logged in and the
     * service mode is not 8, the same mode that autoConnect skips.
     */
    private void reconnectIfIdle() {
        if (!TelinkLightService.Instance().isLogin()) {
            if (TelinkLightService.Instance().getMode() != 8)
                autoConnect();
        }
    }

    /**
     * 页面启动
     */
    @Override
    public void onStart() {
        super.onStart();
        // Event listeners are registered on each start and removed in onDestroy.
        addListener();
        // The Bluetooth enable request is shown once. The bleEnableRequested flag stops onStart from asking
        // again each time the activity comes back to the front.
        if (!AppState.bleEnableRequested) {
            // A null adapter is handled like a disabled one, so the enable request is sent then as
            // well.
            BluetoothAdapter mBTAdapter = LeBluetooth.getInstance().getAdapter(this);
            if (mBTAdapter == null || !mBTAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                AppState.bleEnableRequested = true;
            }
        }
        // The device list is reloaded every time the activity becomes visible.
        mDeviceListFragment.reloadDevices();
    }

    /**
     * 事件通知
     */
    @Override
    public void performed(Event<String> event) {
        // Events are routed by their type string to a handler that casts them to the matching
        // event class; types registered in addListener but not listed here, such as the scan ones,
        // are ignored.
        switch (event.getData()) {
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                onDeviceStatusChanged((DeviceStatusEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                onServiceDisconnected((ServiceEvent) event);
            case "com.telink.bluetooth.light.GET_DEVICE_TYPE":
                onDeviceType((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_GET_FIRMWARE":
                onDeviceFirmware((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                onMeshError((MeshErrorEvent) event);
                break;

            case "com.telink.bluetooth.light.EVENT_OFFLINE":
                onMeshOffline();
                break;

            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                onServiceConnected((ServiceEvent) event);
                break;
        }
    }

    /**
     * 服务连接成功
     *
     * @param event 服务事件
     */
    private void onServiceConnected(ServiceEvent event) {
        // A new service connection starts a login to the current mesh right away.
        autoConnect();
    }

    private void onMeshError(MeshErrorEvent event) {

    }

    private void onServiceDisconnected(ServiceEvent event) {

    }

    /**
     * mesh离线
     */
    private void onMeshOffline() {
        // The session list is emptied and every cached device in AppState.devices is marked
        // offline, then the fragment gets the empty list.
        mDeviceSparseArray.clear();
        for (int i = 0; i < AppState.devices.size(); i++) {
            AppState.devices.valueAt(i).online = false;
        }
        mDeviceListFragment.updateDevices(mDeviceSparseArray);
    }

    /**
     * 获取设备固件信息回调
     *
     * @param event 通知事件
     */
    private void onDeviceFirmware(NotificationEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        int meshAddress = notificationInfo.src;
        byte[] firmware = notificationInfo.params;

    }

    /**
     * 获取设备类型回调
     *
     * @param event 通知事件
     */
    private synchronized void onDeviceType(NotificationEvent event) {
        // The synchronized modifier and this block both lock the activity, so type replies are
        // handled one at a time.
        synchronized (this) {
            // When the factory returns null, no device is updated and only the next type request
            // below is sent.
            MeshDeviceInfo deviceInfo = DeviceInfoFactory.create(event.getArgs());
            if (deviceInfo != null) {
                mDeviceListFragment.updateDevice(deviceInfo, 2);
            }
            // Each reply triggers a request for the next device still holding the placeholder
            // type, so types are asked for one device at a time until findUntypedDevice returns
            // -1.
            int untypedAddress = findUntypedDevice();
            if (untypedAddress != -1) {
                CommandSender.requestDeviceType(untypedAddress);
            }
        }
    }

    /**
     * 设备状态改变
     *
     * @param event 状态事件
     */
    private void onDeviceStatusChanged(DeviceStatusEvent event) {
        DeviceInfo info = event.getArgs();
        // Status 3 stores the connected address, for example 0x0105 & 0xFF gives 0x05, sends a
        // status request and empties the session list so the replies rebuild it; status 0 shows
        // the login spinner. Both are skipped while AppState.loaded is set.
        switch (info.status) {
            case 3:
                if (AppState.loaded) return;
                connectMeshAddress = mMeshLampApplication.getConnectDevice().meshAddress & 0xFF;
                CommandSender.requestStatus();
                if (mDeviceSparseArray != null) {
                    if (mDeviceSparseArray.size() != 0)
                        mDeviceSparseArray.clear();
                }
                mProgressBar.setVisibility(View.INVISIBLE);
                break;
            case 0:
                if (AppState.loaded) return;
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case 4:
                onMeshOffline();
                AppState.getInstance().clearSelected();
                // This check comes after the offline handling, so status 4 clears the list and the
                // selection whatever AppState.loaded is.
                if (AppState.loaded) return;
                break;
        }
    }

    private synchronized void onOnlineStatusNotify(NotificationEvent event) {
        // Each parsed item carries one device's address, brightness, status and connection state;
        // status 0 is handled as the device being gone, any other value as present.
        List<StatusItem> status = event.parse();
        if (status != null && status.size() > 0) {
            for (StatusItem item : status) {
                int adr = item.meshAddress;
                int br = item.brightness;
                int stat = item.status;
                int ct = item.colorTemperature;
                Log.i("DeviceStatusNotify", "MeshAddress " + adr + " brightness " + br + " status " + stat);
                ConnectionStatus connectionStatus = item.connectionStatus;
                // Devices marked selected in AppState are dropped from the list and unselected
                // instead of being updated, so the next report adds them again.
                if (AppState.getInstance().isSelected(adr)) {
                    mDeviceSparseArray.remove(adr);
                    AppState.getInstance().removeSelected(adr);
                    if (mDeviceListFragment != null) {
                        mDeviceListFragment.updateDevices(mDeviceSparseArray);
                    }
                    continue;
                }
                // Three cases follow: an unlisted address with nonzero status is added, status 0
                // removes the address and marks its cached entry offline, and a listed address is
                // refreshed.
                MeshDeviceInfo deviceStatus = mDeviceSparseArray.get(adr);
                if (deviceStatus == null) {
                    if (stat != 0) {
                        // New entries start with the placeholder type 0xA0FF and a name such as
                        // light-5 for address 5; both are replaced from AppState.devices when that
                        // address is already cached.
                        deviceStatus = new MeshDeviceInfo();
                        deviceStatus.meshAddress = adr;
                        deviceStatus.connectionStatus = connectionStatus;
                        deviceStatus.brightness = br;
                        deviceStatus.deviceType = 0xA0FF;
                        deviceStatus.name = "light-" + adr;
                        MeshDeviceInfo tempDevice = AppState.devices.get(adr);
                        if (tempDevice != null) {
                            deviceStatus.deviceType = tempDevice.deviceType;
                            deviceStatus.name = tempDevice.name;
                        } else {
                            // An address not yet cached gets empty alarm and day-night data, goes
                            // into the shared cache and is written to the device database with the
                            // placeholder type stored as text.
                            deviceStatus.alarms = new SparseArray<>();
                            deviceStatus.dayNight = new DayNightBean();
                            AppState.devices.put(adr, deviceStatus);
                            AppState.getDeviceDao().insertDevice(deviceStatus.name, String.valueOf(adr), "", "", 0,
                                    0, 0, 0, 0, String.valueOf(0xA0FF), "", br, "0.0", "", "", "", "");
                        }
                        // Untyped devices get a type request, and the reply arrives through
                        // onDeviceType.
                        if (deviceStatus.deviceType == 0xA0FF) {
                            CommandSender.requestDeviceType(adr);
                        }
                        deviceStatus.refresh();
                        mDeviceSparseArray.put(adr, deviceStatus);
                        if (mDeviceListFragment != null) {
                            mDeviceListFragment.updateDevices(mDeviceSparseArray);
                        }
                    } else {
                        // Status 0 for an unlisted address matters only when the address is
                        // cached: its cached entry is set offline and the fragment gets the list
                        // again.
                        if (AppState.devices.get(adr) != null) {
                            AppState.devices.get(adr).connectionStatus = ConnectionStatus.OFFLINE;
                            mDeviceSparseArray.remove(adr);
                            if (mDeviceListFragment != null) {
                                mDeviceListFragment.updateDevices(mDeviceSparseArray);
                            }
                        }

                    }
                } else {
                    // For a listed address, brightness and connection state come from the report,
                    // while name, type and online flag are copied from AppState.devices; without a
                    // cached entry nothing is changed or sent.
                    if (stat != 0) {
                        deviceStatus.connectionStatus = connectionStatus;
                        deviceStatus.brightness = br;
                        if (AppState.devices.get(adr) != null) {
                            AppState.devices.get(adr).connectionStatus = connectionStatus;
                            if (AppState.devices.get(adr) != null) {
                                deviceStatus.name = AppState.devices.get(adr).name;
                                deviceStatus.deviceType = AppState.devices.get(adr).deviceType;
                                deviceStatus.online = AppState.devices.get(adr).online;
                            }
                            if (deviceStatus.deviceType == 0xA0FF) {
                                CommandSender.requestDeviceType(adr);
                            }
                            deviceStatus.refresh();
                            if (mDeviceListFragment != null) {
                                mDeviceListFragment.updateDevice(deviceStatus, 2);
                            }
                        }

                    } else {
                        // A listed device reporting status 0 is removed and the fragment is told
                        // with code 3, where updates use code 2.
                        if (AppState.devices.get(adr) != null) {
                            AppState.devices.get(adr).connectionStatus = ConnectionStatus.OFFLINE;
                            mDeviceSparseArray.remove(adr);
                            if (mDeviceListFragment != null) {
                                mDeviceListFragment.updateDevice(deviceStatus, 3);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 自动重连
     */
    private void autoConnect() {
        // Nothing happens until the service exists and a mesh is set; in mode 8 no new login is
        // started, but the notification refresh is still set up.
        if (TelinkLightService.Instance() != null) {
            if (AppState.getInstance().hasNoMesh()) {
                return;
            }
            if (TelinkLightService.Instance().getMode() != 8) {
                // The login uses the current mesh's name and password, with connect type 7 and
                // automatic reconnection turned on.
                ConnectParams connectParams = ParamsFactory.createConnectParams();
                connectParams.setMeshName(AppState.getInstance().getMesh().name);
                connectParams.setPassword(AppState.getInstance().getMesh().password);
                connectParams.setConnectType(7);
                connectParams.setAutoConnect(true);
                TelinkLightService.Instance().autoConnect(connectParams);
            }
            refreshNotify();
        }
    }

    /**
     * 添加监听事件
     */
    private void addListener() {
        // Only these types reach performed; EVENT_SERVICE_DISCONNECTED, which performed also
        // handles, is not registered here.
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.GET_DEVICE_TYPE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_OFFLINE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
    }

    /**
     * 自动刷新配置
     */
    public void refreshNotify() {
        AppLog.logWithTag(TAG, "自动刷新模式");
        RefreshParams refreshParams = ParamsFactory.createRefreshParams();
        // Mode 2 with a 2000 ms interval is handed to the service; onDestroy stops it with
        // autoRefreshNotify(false, null).
        refreshParams.setRefreshMode(2);
        refreshParams.setRefreshInterval(2000);
        TelinkLightService.Instance().autoRefreshNotify(refreshParams);
    }

    /**
     * 重启应用
     */
    private void restart() {
        // When AppState reports no selected tab (-1), LauncherActivity is started in a new task
        // from the application context and this process is killed, so the app starts over from the
        // launcher.
        if (AppState.getInstance().getSelectedTab() == -1) {
            Intent intent = new Intent(TelinkApplication.getInstance(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TelinkApplication.getInstance().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The filter carries only the adapter state change that mReceiver handles.
        filter.setPriority(999);
        registerReceiver(mReceiver, filter);
    }

    /**
     * 设置当前主界面Fragment
     */
    private void setCurrPage() {
        // The pager holds a single page, the device list, shown at index 0 without animation.
        FragmentManager mFragmentManager = getSupportFragmentManager();

        mDeviceListFragment = new DeviceListFragment();
        mFragmentList.add(mDeviceListFragment);

        mAdapter = new MainPagerAdapter(mFragmentManager, mFragmentList);
        mFragViewPage.setAdapter(mAdapter);
        mFragViewPage.setCurrentItem(0, false);

    }

    /**
     * 判断是否切换网络
     */
    private void checkNetworkSwitch() {

        // The list is reset only when a mesh exists and either none was remembered or its name
        // differs; only names are compared, so a mesh with the same name and another password does
        // not count as a change.
        if (!AppState.getInstance().hasNoMesh()
                && (mMesh == null || !AppState.getInstance().getMesh().name.equals(mMesh.name))) {
            mMesh = AppState.getInstance().getMesh();
            if (mDeviceSparseArray != null) {
                mDeviceSparseArray.clear();
            }
            // The fragment reloads for the new mesh first and then gets the emptied session list.
            mDeviceListFragment.reloadDevices();
            mDeviceListFragment.updateDevices(mDeviceSparseArray);
        }
    }

    /**
     * 版本检查结果
     *
     * @param needUpdate     是否需要更新
     * @param description    版本更新描述
     * @param currentVersion 当前版本号
     * @param downloadUrl    更新的下载地址
     */
    @Override
    public void versionCheck(boolean needUpdate, String description, String currentVersion, String downloadUrl) {
        Log.i("versionCheck", "解析的参数 需要更新 " + needUpdate + " 描述 -> " + description + " 当前版本号 -> " + currentVersion + " 升级地址 -> " + downloadUrl);
        // The need-update flag is stored on every result; with no update, the offered version is
        // saved as already seen.
        PreferenceStore.setNeedUpdate(needUpdate);
        if (needUpdate) {
            String seenVersion = PreferenceStore.getLocalNewestVersion();
            // The dialog appears only when the offered version differs from the last one the user
            // answered; e.g. stored 2.1 and offered 2.2 shows it, while offered 2.1 again does
            // not. runOnUiThread puts it on the main thread.
            if (!seenVersion.equals(currentVersion)) {
                runOnUiThread(() -> showVersionUpdate(description, currentVersion, downloadUrl));
            }
        } else {
            PreferenceStore.saveLocalNewestVersion(currentVersion);
        }
    }

    /**
     * 显示版本更新
     *
     * @param description    版本更新描述
     * @param currentVersion 当前版本号
     * @param downloadUrl    更新的下载地址
     */
    private void showVersionUpdate(String description, String currentVersion, String downloadUrl) {
        popVersionUpdateDialog(description, currentVersion, downloadUrl);
    }

    /**
     * 弹出版本更新弹框
     */
    private void popVersionUpdateDialog(String description, String currentVersion, String downloadUrl) {
        // The custom layout is set on the dialog's window after show, taking the place of the
        // default AlertDialog content.
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this, R.style.CustomDialog).
                create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_version_check);
            // Clearing these flags lets the dialog window take focus and the soft keyboard, which
            // is then asked to be visible.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            TextView mTvTitle = window.findViewById(R.id.tv_title);
            TextView tvContent = window.findViewById(R.id.tv_content);
            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            Button btnCancel = window.findViewById(R.id.btn_cancel);
            // A description of "default" is replaced by the app's built-in update text.
            if (description.equals("default")) {
                tvContent.setText(getString(R.string.default_update_info));
            } else {
                tvContent.setText(description);
            }
            mTvTitle.setText(String.format("%s(v%s)", getString(R.string.find_new_version), currentVersion));
            btnConfirm.setOnClickListener(new View.OnClickListener() { // 执行更新
                @Override
                public void onClick(View v) { // 执行更新(升级)操作
                    // The download URL is opened with an ACTION_VIEW intent, and the system picks
                    // the app that handles it.
                    Uri uri = Uri.parse(downloadUrl); // 下载的地址
                    android.content.Intent updateIntent = new android.content.Intent("android.intent.action.VIEW", uri);
                    startActivity(updateIntent);
                    // Both buttons store the offered version as seen, so versionCheck does not
                    // show the dialog again for it.
                    PreferenceStore.saveLocalNewestVersion(currentVersion);
                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {  // 不执行更新
                @Override
                public void onClick(View v) {
                    PreferenceStore.saveLocalNewestVersion(currentVersion);
                    dialog.dismiss();
                }
            });
        }
    }
}
