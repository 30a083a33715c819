/*
 * Hosts one feature fragment chosen by the page_type extra, with a header whose text and
 * visibility depend on that choice. onCreate picks the fragment and commits it into the
 * more_function container; permission and activity results are then forwarded to that fragment.
 * Like the main screen, it relaunches the app through LauncherActivity when AppState has no
 * selected tab, and it stays registered in AppState while alive.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.telink.TelinkApplication;
import com.telink.bluetooth.powersilicon.R;

import unnamed.AlarmFragment;
import unnamed.SwitchAlarmFragment;
import unnamed.AlarmListFragment;
import unnamed.AppState;
import unnamed.BabyColorFragment;
import unnamed.BaseFragment;
import unnamed.BreathModeFragment;
import unnamed.ControlDeviceKeys;
import unnamed.DayNightFragment;
import unnamed.MusicFragment;
import unnamed.PinchBombFragment;
import unnamed.ShakeDanceFragment;
import unnamed.StatusBarUtil;
import unnamed.TakePhotoFragment;

/**
 * 更多界面
 */
public class MoreActivity extends BaseActivity {
    private final static String TAG = MoreActivity.class.getSimpleName();
    /**
     * Set once in onCreate; onRequestPermissionsResult and onActivityResult pass their results
     * straight to it.
     */
    public BaseFragment mCurrFragment = null;
    /**
     * 更多界面功能标题
     */
    private TextView mPageTitle;
    /**
     * 更多界面切换类型
     */
    private int mPageType;
    /**
     * 顶部标题栏
     */
    private RelativeLayout mHeadTitle;
    /**
     * 当前设备的mesh地址
     */
    private int mMeshAddress;
    private boolean isControlDevice = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // restart runs after setContentView here; if it relaunches the app, the process is killed
        // before a fragment is chosen.
        restart();
        AppState.registerActivity(this, MoreActivity.class.getSimpleName());

        // 设置状态栏的颜色
        StatusBarUtil.setStatusBarColor(this,
                getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // Missing extras default to page 0, breath mode, and to a device that is not a control
        // device.
        mPageType = getIntent().getIntExtra("page_type", 0);
        isControlDevice = getIntent().getBooleanExtra(ControlDeviceKeys.controlDeviceKey, false);

        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mHeadTitle = (RelativeLayout) findViewById(R.id.header_title);
        mPageTitle = (TextView) findViewById(R.id.more_title);
        // The address defaults to 1 when the caller sends none; only page 7 reads it.
        mMeshAddress = getIntent().getIntExtra("mCurrMeshAddress", 1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Pages 4 to 7 hide the header, page 6 sets no title text, and an unknown type falls back
        // to breath mode with the header kept.
        switch (mPageType) {
            case 0:
                mCurrFragment = new BreathModeFragment();
                mPageTitle.setText(getString(R.string.breath_mode));
                break;
            case 1:
                mPageTitle.setText(getString(R.string.camera_color));
                mCurrFragment = new TakePhotoFragment();
                break;
            case 2:
                mCurrFragment = new MusicFragment();
                mPageTitle.setText(getString(R.string.music));
                break;
            case 3:
                mPageTitle.setText(getString(R.string.shake_dance));
                mCurrFragment = new ShakeDanceFragment();
                break;
            case 4:
                mPageTitle.setText(getString(R.string.teach_baby_color));
                mCurrFragment = new BabyColorFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            case 5:
                mPageTitle.setText(getString(R.string.pinch_bomb));
                mCurrFragment = new PinchBombFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            case 6:
                mCurrFragment = new DayNightFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            case 7:
                mHeadTitle.setVisibility(View.GONE);
                // A control device gets the switch alarm page; otherwise an address from 1 to
                // 0x7FFF opens one device's alarms, and 0 or 0x8000 and above open the alarm list.
                // E.g. 5 gives AlarmFragment, 0x8001 gives AlarmListFragment.
                if (isControlDevice) {
                    mCurrFragment = new SwitchAlarmFragment();
                } else if (mMeshAddress > 0 && mMeshAddress < 0x8000) {
                    mCurrFragment = new AlarmFragment();
                } else {
                    mCurrFragment = new AlarmListFragment();
                }
                break;
            default:
                mCurrFragment = new BreathModeFragment();
                break;
        }

        // replace rather than add, so a fragment restored from the saved state is swapped out
        // instead of being stacked under the new one.
        transaction.replace(R.id.more_function, mCurrFragment);
        transaction.commit();
    }

    /**
     * Activity启动时调用
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Activity销毁时注销页面
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.unregisterActivity(MoreActivity.class.getSimpleName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mCurrFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same check as the main screen: with no selected tab (-1), the launcher is started in a new
     * task and this process ends.
     */
    private void restart() {
        if (AppState.getInstance().getSelectedTab() == -1) {
            Intent intent = new Intent(TelinkApplication.getInstance(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TelinkApplication.getInstance().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
