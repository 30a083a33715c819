/*
 * Registers for scan, scan-timeout and status events on the application, sets the light service to
 * idle mode, and starts a 10-second scan for the factory mesh name. performed gathers found lamps
 * into mFoundDevices and the visible list. addDevices starts a chain: addNext sends updateMesh for
 * one lamp, and each status 10 or 12 event calls addNext for the next one. When the index passes
 * the end, the activity auto-connects to the current mesh. mAddIndex is -1 until adding starts,
 * and status events are ignored until then.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.powersilicon.R;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppState;
import unnamed.ConnectParams;
import unnamed.DeviceStatusEvent;
import unnamed.LeScanEvent;
import unnamed.ParamsFactory;
import unnamed.ScanParams;
import unnamed.StatusBarUtil;

/**
 * Adds lamps to the current network: scans for lamps still in the factory network, and on "add" moves
 * them one by one into the current network, then connects to it again.
 */
public class ScanDeviceActivity extends BaseActivity implements EventListener<String> {

    /**
     * Grows in step with mAdapter, so list row i shows lamp i.
     */
    private final List<DeviceInfo> mFoundDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mTvWorkingTip;
    private TextView mTvAddedNum;
    private View mSearchingAnim;
    private View mBtAdd;
    private Mesh mMesh;
    /**
     * -1 means not adding yet; after that it is the index of the lamp being moved, ending at the
     * list size.
     */
    private int mAddIndex = -1;
    /**
     * Counts only lamps that reported status 10.
     */
    private int mAddedCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        mTvWorkingTip = (TextView) findViewById(R.id.working_tip);
        mTvAddedNum = (TextView) findViewById(R.id.add_device_success_num);
        mSearchingAnim = findViewById(R.id.searching_anim);
        mBtAdd = findViewById(R.id.add_new_device_ok);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.cv_added_devices)).setAdapter(mAdapter);
        mMesh = AppState.getInstance().getMesh();

        findViewById(R.id.ll_back_view).setOnClickListener(v -> finish());
        findViewById(R.id.add_new_device_cancel).setOnClickListener(v -> finish());
        mBtAdd.setOnClickListener(v -> addDevices());
        // Listeners are registered before the scan starts, so no result is missed; onDestroy
        // removes all three with one call.
        AppState.application.addEventListener(LeScanEvent.LE_SCAN, this);
        AppState.application.addEventListener(LeScanEvent.LE_SCAN_TIMEOUT, this);
        AppState.application.addEventListener(DeviceStatusEvent.STATUS_CHANGED, this);

        // New lamps still carry the factory network's name and password.
        TelinkLightService.Instance().idleMode(true);
        ScanParams params = ParamsFactory.createScanParams();
        params.setMeshName(mMesh.factoryName);
        // After 10 seconds LE_SCAN_TIMEOUT arrives and hides the searching animation.
        params.setTimeoutSeconds(10);
        TelinkLightService.Instance().startScan(params);
        mTvWorkingTip.setText(getString(R.string.searching_new_device));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.application.removeEventListener(this);
    }

    @Override
    public void performed(Event<String> event) {
        if (event instanceof LeScanEvent) {
            DeviceInfo info = ((LeScanEvent) event).getArgs();
            // Only two scan event names are registered, so anything else here is the timeout.
            if (LeScanEvent.LE_SCAN.equals(event.getData())) {
                mFoundDevices.add(info);
                // Each row shows the MAC address followed by the mesh address in parentheses.
                mAdapter.add(String.format("%s  (%d)", info.macAddress, info.meshAddress));
                mTvWorkingTip.setText(getString(R.string.found_new_device, mFoundDevices.size()));
            } else {
                mSearchingAnim.setVisibility(View.GONE);
            }
        } else if (event instanceof DeviceStatusEvent && mAddIndex >= 0) {
            // 10: the lamp took the new network, 12: it did not; either way the next lamp follows.
            int status = ((DeviceStatusEvent) event).getArgs().status;
            // Other status values are ignored, and the chain waits for 10 or 12.
            if (status == 10 || status == 12) {
                if (status == 10) {
                    mAddedCount++;
                    mTvAddedNum.setText(String.valueOf(mAddedCount));
                }
                addNext();
            }
        }
    }

    private void addDevices() {
        // No-op when nothing was found or adding has already begun, so the button works at most
        // once.
        if (mFoundDevices.isEmpty() || mAddIndex >= 0) {
            return;
        }
        mBtAdd.setEnabled(false);
        mSearchingAnim.setVisibility(View.GONE);
        TelinkLightService.Instance().idleMode(true);
        addNext();
    }

    private void addNext() {
        // Incrementing first makes the first call move from -1 to 0. With 3 lamps, calls send
        // lamps 0, 1 and 2, and the fourth call reaches 3 and connects.
        mAddIndex++;
        if (mAddIndex < mFoundDevices.size()) {
            // Shown one-based, e.g. "2 of 3" for index 1.
            mTvWorkingTip.setText(getString(R.string.adding_new_device, mAddIndex + 1, mFoundDevices.size()));
            // Moves the lamp into the current mesh's name and password.
            TelinkLightService.Instance().updateMesh(mFoundDevices.get(mAddIndex), mMesh.name, mMesh.password);
            return;
        }
        // Reached once every found lamp has reported; the tip shows how many succeeded.
        mTvWorkingTip.setText(getString(R.string.add_new_device_done, mAddedCount));
        ConnectParams params = ParamsFactory.createConnectParams();
        params.setMeshName(mMesh.name);
        params.setPassword(mMesh.password);
        params.setConnectType(7);
        params.setAutoConnect(true);
        TelinkLightService.Instance().autoConnect(params);
    }
}
