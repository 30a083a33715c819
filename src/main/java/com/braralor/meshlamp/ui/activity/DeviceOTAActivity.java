/*
 * Drives a firmware update of one mesh lamp from this screen. The firmware image is read from a
 * raw resource when the screen is created. A button tap sets update parameters, scans the mesh,
 * connects to the device whose mesh address came in the intent, logs in and sends the image. Scan
 * and status events from the application reach performed, which routes them to handlers that
 * update the status text, ring progress and button. Failed scans or failure statuses trigger up to
 * three rescans before the button offers a fresh attempt, with mTryCount and isSuccess carrying
 * that state across events.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.Manufacture;
import com.telink.bluetooth.light.OtaDeviceInfo;
import com.telink.bluetooth.powersilicon.R;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.views.RoundProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import unnamed.AppState;
import unnamed.DeviceStatusEvent;
import unnamed.LeScanEvent;
import unnamed.AppLog;
import unnamed.ScanParams;
import unnamed.ParamsFactory;
import unnamed.StatusBarUtil;
import unnamed.StringUtils;

/**
 * Device firmware update (OTA) activity
 */
public class DeviceOTAActivity extends BaseActivity implements EventListener<String> {

    /**
     * Whole firmware image, filled once by parseFile; startOta refuses to send it when it is null
     * or empty.
     */
    private byte[] mFirmwareData;
    private TextView mTvCurrOtaStatus;
    private Button mBtStartOta;
    private TextView mTvDevName;
    /**
     * Target device's mesh address, taken from the intent with 0x01 as default; scan results are
     * matched against it.
     */
    private int meshAddress;
    private RoundProgressBar mRoundProgressBar;
    /**
     * Version passed in by the caller, 0 when absent; start uses it to choose the OTA delay.
     */
    private float mCurrVersion;
    /**
     * Rescans since the last fresh attempt; onOtaFail increments it only while it is below 3, and
     * the try-again tap resets it to 0.
     */
    private int mTryCount = 0;
    /**
     * Set by onOtaCompleted and cleared by status 51; it switches the button from starting an
     * update to closing screens.
     */
    private boolean isSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the screen stays on for the whole transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 不自动锁屏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ota);
        StatusBarUtil.setStatusBarColor(DeviceOTAActivity.this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        mTvCurrOtaStatus = (TextView) findViewById(R.id.device_ota_status);
        mBtStartOta = (Button) findViewById(R.id.startOta);
        mTvDevName = (TextView) findViewById(R.id.device_name);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.device_ota_progress);
        meshAddress = getIntent().getIntExtra("mCurrMeshAddress", 0x01);

        // The five listeners registered below all deliver to performed and are removed in
        // onDestroy.
        mCurrVersion = getIntent().getFloatExtra("firmware", 0);
        ((MeshLampApplication) this.getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        ((MeshLampApplication) this.getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
        ((MeshLampApplication) this.getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED", this);
        ((MeshLampApplication) this.getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        ((MeshLampApplication) this.getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        // Reads the image now, so it is ready by the time a connection reaches startOta.
        parseFile();
        mBtStartOta.setOnClickListener(this::onOtaButtonClick);
        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceOTAActivity.this.finish();
            }
        });
        if (AppState.devices.get(meshAddress) != null) {
            mTvDevName.setText(AppState.devices.get(meshAddress).name);
        } else {
            mTvDevName.setText(getString(R.string.unknow));
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        dismiss();
        AppState.application.removeEventListener(this);
    }

    @Override
    public void performed(Event<String> event) {
        // Other event types are ignored; both handlers switch again on the event name string.
        if (event instanceof LeScanEvent) {
            this.onLeScanEvent((LeScanEvent) event);
        } else if (event instanceof DeviceStatusEvent) {
            onDeviceEvent((DeviceStatusEvent) event);
        }
    }

    private void onOtaButtonClick(View v) {
        // Before success the button starts or restarts the update; after success it acts as a done
        // button.
        if (!isSuccess) {
            // The try-again label is set only by onOtaFail once retries run out, so this branch
            // clears the count and the ring before starting over.
            if (mBtStartOta.getText().toString().equals(getString(R.string.try_again))) {
                mTryCount = 0;
                mBtStartOta.setText(getString(R.string.start_ota));
                mRoundProgressBar.resetRingProgressBar();// 恢复初始状态
                mRoundProgressBar.setText("0%", getResources().getColor(R.color.ios_green_color));
                mRoundProgressBar.setProgress(0);
            }
            start();
        } else {
            showDialog();
            // Finishes every tracked screen except the one keyed by MainActivity's simple name.
            for (Map.Entry<String, BaseActivity> entry : AppState.activities.entrySet()) {
                if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                    entry.getValue().finish();
                }
            }
            dismiss();
            finish();
        }
    }

    private void login() {
        // Mesh name and password are each converted to 16 bytes before login.
        TelinkLightService.Instance().login(StringUtils.getBytes(AppState.getInstance().getMesh().name, 16), StringUtils.getBytes(AppState.getInstance().getMesh().password, 16));
    }

    private void onDeviceEvent(DeviceStatusEvent event) {
        switch (event.getData()) {
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                DeviceInfo deviceInfo = event.getArgs();
                // Status 1 triggers login, 3 schedules the transfer, 52 reports progress, 50
                // completes, 4 takes the retry path and 51 clears isSuccess; any other value is
                // ignored.
                switch (deviceInfo.status) {
                    case 1:
                        login();
                        break;
                    case 52:
                        // The args are cast to OtaDeviceInfo only for this status, where the
                        // progress field is read.
                        OtaDeviceInfo otaDeviceInfo = (OtaDeviceInfo) event.getArgs();
                        onOtaProgress(otaDeviceInfo.progress);
                        break;
                    case 4:
                        onOtaFail();
                        break;
                    case 50:
                        onOtaCompleted();
                        break;
                    case 51:
                        isSuccess = false;
                        break;
                    case 3:
                        startOta();
                        mRoundProgressBar.resetRingProgressBar();// 恢复初始状态
                    default:
                        break;
                }
                break;
        }

    }


    /**
     * 搜索到设备
     */
    private synchronized void onDeviceFound(String macAddress) {
        mTvCurrOtaStatus.setText(getString(R.string.find_device));
        // Idles the service before connecting to the found MAC; synchronized keeps overlapping
        // scan results from interleaving these two calls.
        TelinkLightService.Instance().idleMode(true);
        TelinkLightService.Instance().connect(macAddress, 15);
    }

    private void onLeScanEvent(LeScanEvent event) {
        switch (event.getData()) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                DeviceInfo deviceInfo = event.getArgs();
                AppLog.logWithTag("OTATest", "meshAddress==" + deviceInfo.meshAddress);
                // Only the device with the matching mesh address is connected; other devices are
                // logged and skipped.
                if (deviceInfo.meshAddress == meshAddress) {
                    onDeviceFound(deviceInfo.macAddress);
                }
                break;
            // Scan completion and timeout are both handled as failures, which feeds the retry
            // count.
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED":
                onOtaFail();
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                onOtaFail();
                break;
        }
    }

    private void onOtaCompleted() {
        // Also reached from onOtaFail when a failure event arrives after success, so the screen
        // keeps showing success.
        isSuccess = true;
        mBtStartOta.setClickable(true);
        mBtStartOta.setText(getString(R.string.Done));
        // The version shown is the literal 1.36, not a value read from the device.
        mTvCurrOtaStatus.setText(getString(R.string.device_firmware) + ":" + 1.36F);
        mRoundProgressBar.setProgress(100);
        mBtStartOta.setBackground(getResources().getDrawable(R.drawable.btn_chamfer_selector));
        mRoundProgressBar.setText(getResources().getString(R.string.success), getResources().getColor(R.color.ios_green_color));
    }

    private void onOtaFail() {
        // Trace: the first failure rescans with mTryCount 0 and leaves it at 1; after three
        // rescans it is 3, so the fourth failure falls to the else branch and shows the failure
        // state.
        if (mTryCount < 3 && !isSuccess) {
            startScan();
            mTryCount++;
        } else {
            if (isSuccess) {
                onOtaCompleted();
            } else {
                if (mTryCount <= 3) {
                    mBtStartOta.setBackground(getResources().getDrawable(R.drawable.btn_chamfer_selector));
                    // The "try again" label waits for the user's tap, which resets mTryCount and
                    // starts over.
                    mBtStartOta.setText(getString(R.string.try_again));
                }
                // Re-enables the button and idles the service so the user can start again.
                timeOut();

            }
        }

    }

    private void onOtaProgress(int progress) {
        mTvCurrOtaStatus.setText(getString(R.string.updating));
        mBtStartOta.setText(getString(R.string.updating));
        // The value from OtaDeviceInfo.progress goes to the ring unchanged.
        mRoundProgressBar.setProgress(progress);
    }

    /**
     * 读入用于OTA升级的固件（raw 资源）
     */
    private void parseFile() {
        InputStream inputStream = this.getResources().openRawResource(R.raw.light_8266_135);
        try {
            // Sizes the buffer by available() and reads in one call; on IOException the trace is
            // printed and mFirmwareData may stay null, which startOta checks.
            mFirmwareData = new byte[inputStream.available()];
            inputStream.read(mFirmwareData);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void start() {

        Manufacture.Builder builder = new Manufacture.Builder();
        // A version of 1.35 is above 1.32 and gets 10, while 1.32 or a missing version (0) gets
        // 55.
        builder.setOtaDelay(mCurrVersion > 1.32f ? 10 : 55);
        builder.setOtaSize(0x80);
        // Installed as the default Manufacture, so it is in place before the scan leads to
        // startOta.
        Manufacture.setDefault(builder.build());
        TelinkLightService.Instance().idleMode(true);
        // Scanning starts 500 ms after idle mode is requested, posted on the main handler.
        AppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, 500);
    }

    private void startScan() {
        mTvCurrOtaStatus.setText(getString(R.string.search));
        ScanParams params = ParamsFactory.createScanParams();
        // Filters by the current mesh name with a 15 second timeout; a timeout arrives as
        // EVENT_LE_SCAN_TIMEOUT and goes to onOtaFail.
        params.setMeshName(AppState.getInstance().getMesh().name);
        params.setTimeoutSeconds(15);
        TelinkLightService.Instance().startScan(params);


    }

    /**
     * 开始ota dfu升级
     */
    private void startOta() {
        // Runs one second after status 3 arrives, posted on the main handler.
        AppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFirmwareData != null && mFirmwareData.length != 0) {
                    mTvCurrOtaStatus.setText(getString(R.string.start_ota));
                    // The button stays disabled during the transfer until onOtaCompleted or
                    // timeOut makes it clickable again.
                    mBtStartOta.setClickable(false);
                    mBtStartOta.setBackground(getResources().getDrawable(R.drawable.btn_unable_background));
                    TelinkLightService.Instance().startOta(mFirmwareData);
                } else {
                    showToast("mFirmwareData no exist");
                }
            }
        }, 1 * 1000);

    }

    private void timeOut() {
        // Leaves mTryCount unchanged; only the try-again tap resets it.
        mBtStartOta.setClickable(true);
        TelinkLightService.Instance().idleMode(true);
        mTvCurrOtaStatus.setText(getString(R.string.find_not_device));
        mRoundProgressBar.setText(getString(R.string.fail), getResources().getColor(R.color.ios_red_color));
    }


}
