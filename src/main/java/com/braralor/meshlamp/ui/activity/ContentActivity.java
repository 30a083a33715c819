/*
 * Device control screen for one mesh address. It reads the address from the launching intent,
 * looks up the device type in AppState.devices, and fills R.id.activity_content with a control
 * fragment chosen from that type. A color tab and a breath tab swap between the type-specific
 * fragment and BreathTabFragment, with mIsShowColor recording which one is shown. Types whose bits
 * 8 to 15 equal 167 get SwitchFragment and no tabs. The screen registers itself with AppState
 * under its simple class name while it exists.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.TelinkApplication;
import com.telink.bluetooth.powersilicon.R;

import unnamed.AppLog;
import unnamed.AppState;
import unnamed.BaseFragment;
import unnamed.BreathTabFragment;
import unnamed.ColorLampFragment;
import unnamed.DeviceCtrlFragment;
import unnamed.FourChannelCtrlFragment;
import androidx.fragment.app.FragmentTransaction;
import unnamed.LightColorFragment;
import unnamed.PwmControlFragment;
import unnamed.SingleChannelFragment;
import unnamed.StatusBarUtil;
import unnamed.SwitchFragment;
import unnamed.WarmCoolFragment;

public class ContentActivity extends BaseActivity {
    private TextView mTvCtrlColor, mTvCtrlBreath;
    private RelativeLayout mBackView;

    private ImageView mIvEditor;
    /**
     * True while the color-side fragment is shown; it starts false, so the first color-tab click
     * made in onCreate goes through.
     */
    public boolean mIsShowColor = false;
    /**
     * Mesh address from the intent. A value of 0 or less means none was given, and values from
     * 0x8000 up skip the device lookup.
     */
    private int deviceAddress;
    private LinearLayout mMoreTab;

    private BaseFragment mCurrFragment;

    /**
     * Device type read from AppState.devices; it stays 0 when no device was looked up, and 0 falls
     * through to DeviceCtrlFragment.
     */
    private int mDevType;

    private void openInfoChange(View view){
        // With no address, a reminder toast is shown instead of opening the info page.
        if (deviceAddress > 0) {
            Intent intent = new Intent(this, InfoChangeActivity.class);
            intent.putExtra("mCurrMeshAddress", deviceAddress);
            intent.putExtra("page_type", 2);
            startActivity(intent);
        } else {
            showToast(getString(R.string.login_remind));
        }
    }

    private void onBackClick(View view){
        finish();
    }

    private void onColorTabClick(View v) {
        // Ignores clicks on the tab that is already selected, so the fragment is not rebuilt.
        if (mIsShowColor) {
            return;
        }
        mIsShowColor = true;
        mTvCtrlColor.setBackgroundResource(R.drawable.ctrl_device_color_tab_background);
        mTvCtrlBreath.setBackgroundResource(R.drawable.ctrl_dev_breath_background);
        mTvCtrlColor.setTextColor(0xff999999);
        mTvCtrlBreath.setTextColor(0xffffffff);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The low-byte checks run first, so they win over the high-part checks. Example: mDevType
        // 0xA410 has low byte 0x10, which matches neither 36 nor 35, and 0xA410 >> 8 is 164, which
        // gives WarmCoolFragment.
        if ((mDevType & 0xff) == 36) {
            mCurrFragment = new ColorLampFragment();
            // For type 36 the color tab becomes a plain title and the breath tab is hidden, so
            // this fragment can't be switched away from.
            mTvCtrlColor.setText("炫彩灯");
            mTvCtrlColor.setTextColor(0xffffffff);
            mTvCtrlColor.setTextSize(17);
            mTvCtrlColor.setBackgroundResource(0);
            mTvCtrlBreath.setVisibility(View.GONE);
        } else if ((mDevType & 0xff) == 35) {
            mCurrFragment = new PwmControlFragment();
        } else if (mDevType >> 8 == 164) {
            mCurrFragment = new WarmCoolFragment();
        } else if (mDevType >> 8 == 166 || mDevType >> 8 == 165) {
            mCurrFragment = new SingleChannelFragment();
        } else if (mDevType >> 8 == 163) {
            mCurrFragment = new LightColorFragment();
        } else if (mDevType >> 8 == 162 || mDevType >> 8 == 161) {
            mCurrFragment = new FourChannelCtrlFragment();
        } else {
            mCurrFragment = new DeviceCtrlFragment();
        }

        transaction.replace(R.id.activity_content, mCurrFragment);
        transaction.commit();
    }

    private void onBreathTabClick(View v) {
        if (!mIsShowColor)
            return;
        mIsShowColor = false;
        mTvCtrlBreath.setTextColor(0xff999999);
        mTvCtrlColor.setTextColor(0xffffffff);
        mTvCtrlColor.setBackgroundResource(R.drawable.ctrl_dev_color_background);
        mTvCtrlBreath.setBackgroundResource(R.drawable.ctrl_device_breath_tab_background);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        mCurrFragment = new BreathTabFragment();
        transaction.replace(R.id.activity_content, mCurrFragment);

        transaction.commit();
    }

    private void initListener() {
        mIvEditor.setOnClickListener(this::openInfoChange);
        mBackView.setOnClickListener(this::onBackClick);
        mTvCtrlColor.setOnClickListener(this::onColorTabClick);
        mTvCtrlBreath.setOnClickListener(this::onBreathTabClick);
    }

    private void restart(){
        // When AppState reports no selected tab (-1), the app relaunches at LauncherActivity in a
        // new task and ends its own process.
        if (AppState.getInstance().getSelectedTab() == -1) {
            Intent intent = new Intent(TelinkApplication.getInstance(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TelinkApplication.getInstance().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void getData(){
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // A missing extra gives 0xffff, which lands in the 0x8000-and-up branch: the editor icon
        // is hidden and mDevType stays 0.
        deviceAddress = intent.getIntExtra("mCurrMeshAddress", 0xffff);
        if (deviceAddress > 0) {
            if (deviceAddress >= 0x8000) {
                mIvEditor.setVisibility(View.GONE);
                return;
            }
            // The screen closes when the device list is absent or has no entry for this address.
            if (AppState.devices == null) {
                finish();
                return;
            }
            if (AppState.devices.get(deviceAddress) == null) {
                finish();
                return;
            }
            mDevType = AppState.devices.get(deviceAddress).deviceType;
            AppLog.logWithTag("Type","mdev"+mDevType);
        } else {
            mDevType = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 界面加载控制
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        restart();
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        mTvCtrlColor = findViewById(R.id.tv_dev_ctrl_color);
        mTvCtrlBreath = findViewById(R.id.tv_dev_ctrl_breath);
        mIvEditor = findViewById(R.id.iv_device_info_change);
        mBackView = findViewById(R.id.ll_back_view);
        mMoreTab = findViewById(R.id.more_tab);
        initListener();
        getData();

        // getData() must run before this check because it sets mDevType. The mask keeps bits 8 to
        // 15, so any 0xA7xx type selects SwitchFragment.
        if ((((mDevType >> 8) & 0xff) == 167)) {
            mTvCtrlColor.setVisibility(View.GONE);
            mTvCtrlBreath.setVisibility(View.GONE);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mCurrFragment = new SwitchFragment();
            transaction.replace(R.id.activity_content, mCurrFragment);
            transaction.commit();
        } else {
            mTvCtrlColor.setVisibility(View.VISIBLE);
            mTvCtrlBreath.setVisibility(View.VISIBLE);
            // performClick() runs onColorTabClick, which picks the first fragment and attaches it.
            mTvCtrlColor.performClick();
        }
        AppState.registerActivity(this, ContentActivity.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the registration made at the end of onCreate.
        AppState.unregisterActivity(ContentActivity.class.getSimpleName());
    }
}
