/*
 * Runs the lost-state check first, then picks one page by page_type and puts it into the
 * activity_third_content container. An unknown type finishes the activity before anything is
 * committed or registered. Registration in AppState uses the simple class name and is undone in
 * onDestroy. Permission and activity results go on to the hosted page.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.telink.TelinkApplication;
import com.telink.bluetooth.powersilicon.R;

import unnamed.AboutUsFragment;
import unnamed.AppState;
import unnamed.BaseFragment;
import unnamed.LanguageFragment;
import unnamed.NetworkListFragment;
import unnamed.StatusBarUtil;
import unnamed.SwitchFragment;

/**
 * Hosts one settings page, chosen by page_type (0 language, 1 networks, 2 about, 6 switch), and
 * passes activity and permission results on to it.
 */
public class ThirdContentActivity extends BaseActivity {
    public BaseFragment mCurrFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_content);
        // Runs before any page is built, so a lost state never reaches the fragments.
        restart();
        StatusBarUtil.setStatusBarColor(this,
                getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // A missing extra reads as 0, the language page.
        switch (getIntent().getIntExtra("page_type", 0)) {
            case 0:
                mCurrFragment = new LanguageFragment();
                break;
            case 1:
                mCurrFragment = new NetworkListFragment();
                break;
            case 2:
                mCurrFragment = new AboutUsFragment();
                break;
            case 6:
                mCurrFragment = new SwitchFragment();
                break;
            default:
                // Unknown values such as 3 finish at once; the return skips the commit and the
                // registration.
                finish();
                return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_third_content, mCurrFragment);
        transaction.commit();
        // Registered only after the page is committed, so unknown page types never register.
        AppState.registerActivity(this, ThirdContentActivity.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.unregisterActivity(ThirdContentActivity.class.getSimpleName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to the hosted page.
        mCurrFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }

    private void restart() {
        // A selected tab of -1 means the app state was lost; the app starts again from the launcher.
        if (AppState.getInstance().getSelectedTab() == -1) {
            // An intent started from the application context needs FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(TelinkApplication.getInstance(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TelinkApplication.getInstance().startActivity(intent);
            // The process is killed right after the launch, so nothing of the lost state carries
            // over.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
