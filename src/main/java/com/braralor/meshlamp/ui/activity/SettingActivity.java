/*
 * Registers itself in AppState under its simple class name when created and unregisters under the
 * same name when destroyed. onCreate picks one page once and puts it into the activity_setting
 * container. Permission and activity results then go to that page through mCurrFragment.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.telink.bluetooth.powersilicon.R;

import unnamed.AlarmEditFragment;
import unnamed.MeshAlarmEditFragment;
import unnamed.AppState;
import unnamed.BaseFragment;
import unnamed.SettingsFragment;
import unnamed.StatusBarUtil;
import unnamed.TimeEditFragment;

/**
 * 设置界面: hosts the settings page or one of the alarm editors, chosen by page_type
 * (0 settings, 1 lamp alarm, 2 mesh/group alarm, 3 switch alarm).
 */
public class SettingActivity extends BaseActivity {
    /**
     * Set once in onCreate; the result forwarding below uses it.
     */
    public BaseFragment mCurrFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The simple class name is the key, and onDestroy unregisters with that same key.
        AppState.registerActivity(this, SettingActivity.class.getSimpleName());
        StatusBarUtil.setStatusBarColor(this,
                getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // A missing or unknown page_type falls through to the settings page.
        switch (getIntent().getIntExtra("page_type", 0)) {
            case 1:
                mCurrFragment = new TimeEditFragment();
                break;
            case 2:
                mCurrFragment = new MeshAlarmEditFragment();
                break;
            case 3:
                mCurrFragment = new AlarmEditFragment();
                break;
            default:
                mCurrFragment = new SettingsFragment();
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace leaves only this page in the container, even when onCreate runs again.
        transaction.replace(R.id.activity_setting, mCurrFragment);
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.unregisterActivity(SettingActivity.class.getSimpleName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed on so the hosted page can handle it.
        mCurrFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the hosted page in the same way.
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }
}
