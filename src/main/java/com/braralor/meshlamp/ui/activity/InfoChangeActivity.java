/*
 * Hosts one full-screen fragment chosen by the "page_type" extra, where types 2 to 5 each map to
 * one fragment class. During creation it may first restart the app, then commits the fragment and
 * registers itself in AppState under its simple class name, which onDestroy removes again. A touch
 * that lands outside a focused EditText closes the soft keyboard. Activity results are passed on
 * to the hosted fragment.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import com.telink.TelinkApplication;
import com.telink.bluetooth.powersilicon.R;

import unnamed.AppState;
import unnamed.BaseFragment;
import unnamed.ChangeDeviceInfoFragment;
import unnamed.ColorLumpSetFragment;
import unnamed.ColorSetFragment;
import unnamed.InfoOptionFragment;
import unnamed.StatusBarUtil;

public class InfoChangeActivity extends BaseActivity {

    private BaseFragment mCurrFragment;
    private FragmentTransaction mTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_change);
        restart();
        /*** 设置状态栏颜色 */
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // The transaction is begun before the fragment is chosen and is committed once, replacing
        // whatever the activity_info_change container holds.
        mTransaction = getSupportFragmentManager().beginTransaction();
        Intent intent = getIntent();
        int type = intent.getIntExtra("page_type", 0);
        switch (type) {
            case 2:
                mCurrFragment = new ChangeDeviceInfoFragment();
                break;
            case 3:
                mCurrFragment = new ColorSetFragment();
                break;
            case 4:
                mCurrFragment = new ColorLumpSetFragment();
                break;
            case 5:
                mCurrFragment = new InfoOptionFragment();
                break;
            default:
                break;
        }
        mTransaction.replace(R.id.activity_info_change, mCurrFragment);
        mTransaction.commit();

        // Registered under "InfoChangeActivity"; onDestroy unregisters by the same key.
        AppState.registerActivity(this, InfoChangeActivity.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.unregisterActivity(InfoChangeActivity.class.getSimpleName());
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and super is always called, so the touch still reaches the
        // views after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its bounds in
     * window coordinates; the edges are exclusive, so a touch exactly on an edge counts as
     * outside. Example: a field at (100, 200) measuring 300 by 50 spans x 100 to 400 and y 200 to
     * 250, so a touch at (150, 300) returns true.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null token means there is no window to hide the keyboard from, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to the hosted fragment.
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }

    private void restart() {
        // When getSelectedTab() returns -1, the launcher is started in a new task and this process is killed
        // before the fragment is set up.
        if (AppState.getInstance().getSelectedTab() == -1) {
            Intent intent = new Intent(TelinkApplication.getInstance(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//恢复重启
            TelinkApplication.getInstance().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
