/*
 * Launcher screen that, on each resume, points the device, group and mesh storage at the current
 * account's mesh tables, selects that mesh, reloads its alarms and caches, and then asks for
 * location permissions. onCreate must run first, because it wires up the application, the database
 * and the permission helper that every later step uses. Permission outcomes arrive through the
 * listener or through the two result callbacks. Granting or cancelling opens MainActivity and
 * closes this screen, while a denial leads to a rationale dialog or a fresh request.
 */
package com.braralor.meshlamp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.permissions.PermissionsListener;

import androidx.core.content.ContextCompat;

import unnamed.AppLog;
import unnamed.AppState;
import unnamed.DataTableFactory;
import unnamed.DatabaseManager;
import unnamed.JsonUtils;
import unnamed.MeshConfig;
import unnamed.PermissionRequest;
import unnamed.PreferenceStore;
import unnamed.Scheduler;
import unnamed.StatusBarUtil;

public class LauncherActivity extends BaseActivity {

    /**
     * Created in onCreate and used by the listener, both result callbacks and every delayed
     * runnable, so it must exist before onResume triggers initAllData.
     */
    private PermissionRequest permissionsManager;
    private MeshLampApplication mMeshLampApplication;


    private boolean isNeedLogin = false;
    /**
     * Only the first entry, coarse location, is rechecked in onActivityResult; fine location is
     * only judged through onRequestPermissionsResult.
     */
    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Grant and cancel both lead to the main page; a denial asks again for just the permissions
     * that were refused.
     */
    private PermissionsListener permissionsListener = new PermissionsListener() {
        @Override
        public void onGranted() {
            enterMainPage();
        }

        @Override
        public void onDenied(String... deniedPermissions) {
            permissionsManager.startPermissionRequest(deniedPermissions);
        }

        @Override
        public void onCancel() {
            enterMainPage();
        }
    };

    /**
     * finish() removes the launcher from the back stack, so pressing back in MainActivity does not
     * return here.
     */
    private void enterMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs when request code 101 comes back. If coarse location is still missing, the
        // rationale dialog is shown again instead of moving on.
        if (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permissions[0])
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsManager.showRationaleDialog(getString(R.string.no_locate_permission),
                        getString(R.string.tip_no_locate_permission));
            } else {
                enterMainPage();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any single refusal shows the rationale dialog. For example, coarse granted and fine
            // denied gives denyCount 1. An empty result array gives denyCount 0 and goes straight
            // to the main page.
            int denyCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denyCount++;
                }
            }
            if (denyCount != 0) {
                permissionsManager.showRationaleDialog(getString(R.string.no_locate_permission),
                        getString(R.string.tip_no_locate_permission));
            } else {

                enterMainPage();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared handler is created on the first resume, on the main thread. The branches of
        // initAllData that post delayed requests depend on it being set.
        if (AppState.mainHandler==null)
            AppState.mainHandler = new Handler();

        // Runs on every resume, so coming back to this screen reloads the mesh data and schedules
        // another permission request.
        initAllData();
    }

    /**
     * 加载当前账号的 Mesh 数据，然后请求定位权限
     */
    private void initAllData() {
        // No saved account: the database is initialised, the default account is written and
        // recorded as the recent mesh user, and all meshes are loaded before initMesh selects the
        // default one.
        if (TextUtils.isEmpty(PreferenceStore.getAccount())){
            DatabaseManager.getInstance().init();
            AppState.getMeshTable().setTableName("DefaultMesh");
            AppState.getDeviceDao().setTableName(DataTableFactory.getInstance().deviceTableName("Fulife"));
            AppState.getGroupDao().setTableName(DataTableFactory.getInstance().groupTableName("Fulife"));
            PreferenceStore.saveAccount("MeshLamp");
            AppState.getStorageDao().updateRecentlyMesh("Fulife", "MeshLamp");
            AppState.meshes = AppState.getMeshTable().getAllMeshes();

            AppLog.logWithTag("neu_data","1 --- name" + PreferenceStore.getAccount());
            initMesh();

            return;
        }

        // With an account but no stored config, the default tables are used without saving
        // anything.
        MeshConfig config = AppState.getStorageDao().queryUserByAccount(PreferenceStore.getAccount());
        if (config==null){
            AppState.getMeshTable().setTableName("DefaultMesh");
            AppState.getDeviceDao().setTableName(DataTableFactory.getInstance().deviceTableName("Fulife"));
            AppState.getGroupDao().setTableName(DataTableFactory.getInstance().groupTableName("Fulife"));
            AppState.meshes = AppState.getMeshTable().getAllMeshes();
            AppLog.logWithTag("neu_data","2 --- name" + PreferenceStore.getAccount());
            initMesh();
            return;
        }

        // An empty config account returns without scheduling any permission request, so nothing
        // moves the user on from this screen.
        if (TextUtils.isEmpty(config.account))
            return;


        // If the saved mesh name is not in the loaded map, the default mesh key is used instead.
        // The request is made at once when the light service exists, and otherwise after 1000 ms.
        if (config.account.equals("MeshLamp")) {
            AppState.getMeshTable().setTableName(config.storeName);
            AppState.meshes = AppState.getMeshTable().getAllMeshes();
            Mesh m = AppState.meshes.get(config.meshName);
            if (m == null) {
                m = AppState.meshes.get("Fulife");
            }
            AppState.getInstance().setMesh(m);
            AppState.getDeviceDao().setTableName(m.deviceTable);
            AppState.getGroupDao().setTableName(m.groupTable);
            AppState.getInstance().setAlarms(JsonUtils.parseAlarms(m.mAlarmStr));
            AppState.getInstance().resetDeviceCache();
            AppState.getInstance().resetGroupCache();

            if (TelinkLightService.Instance()!=null){
                permissionsManager.requestWithListener(permissionsListener);
            }else {
                AppState.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        permissionsManager.requestWithListener(permissionsListener);
                    }
                },1000);
            }
            return;
        }

        // For other accounts, an already logged-in light service skips the reload and requests
        // permissions straight away.
        if (TelinkLightService.Instance()!=null && TelinkLightService.Instance().isLogin()){
            permissionsManager.requestWithListener(permissionsListener);
            return;
        }

        // Otherwise the same loading as the default-account branch runs, but the request is always
        // delayed by 1000 ms.
        AppState.getMeshTable().setTableName(config.storeName);
        AppState.meshes = AppState.getMeshTable().getAllMeshes();
        Mesh m = AppState.meshes.get(config.meshName);
        if (m==null)
            m = AppState.meshes.get("Fulife");
        AppState.getInstance().setMesh(m);

        AppState.getDeviceDao().setTableName(m.deviceTable);
        AppState.getGroupDao().setTableName(m.groupTable);
        AppState.getInstance().setAlarms(JsonUtils.parseAlarms(m.mAlarmStr));
        AppState.getInstance().resetDeviceCache();
        AppState.getInstance().resetGroupCache();
        AppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                permissionsManager.requestWithListener(permissionsListener);
            }
        },1000);
    }

    /**
     * Requires the default-key mesh to be present in AppState.meshes. Its device and group tables
     * are selected before the mesh, alarms and caches are reset.
     */
    private void initMesh(){

        Mesh m = AppState.meshes.get("Fulife");

        AppState.getDeviceDao().setTableName(m.deviceTable);
        AppState.getGroupDao().setTableName(m.groupTable);

        AppState.getInstance().setMesh(m);

        AppState.getInstance().setAlarms(JsonUtils.parseAlarms(m.mAlarmStr));
        AppState.getInstance().resetDeviceCache();
        AppState.getInstance().resetGroupCache();

        // Posts through Scheduler rather than AppState.mainHandler, with the same 1000 ms delay as
        // the other branches.
        Scheduler.getInstance().postDelayed(new Runnable() {
            @Override public void run() {
                permissionsManager.requestWithListener(permissionsListener);
            }
        }, 1000L);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The selected tab is set before super.onCreate runs.
        AppState.getInstance().setSelectedTab(2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        mMeshLampApplication = ((MeshLampApplication) getApplication());
        // Application initialisation runs only when no light service instance exists yet.
        if (TelinkLightService.Instance()==null){
            mMeshLampApplication.doInit();
        }
        AppState.application = mMeshLampApplication;
        // The database is set up here so that initAllData, which runs in onResume after onCreate,
        // can use DatabaseManager and the DAOs.
        DatabaseManager.initialize(AppState.getDatabaseHelper(getApplicationContext()));
        // The return values are discarded; these calls only create the singletons ahead of
        // onResume.
        AppState.getInstance();
        AppState.getStorageDao();
        permissionsManager = new PermissionRequest(this, permissions);
    }

}
