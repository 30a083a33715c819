/*
 * Base activity that the app's screens extend. It keeps one reusable loading dialog and posts
 * toasts through the shared main-thread handler in AppState. On each resume it lays the content
 * out behind the system bars. On destroy it closes the dialog and clears every pending post on
 * that shared handler.
 */
package com.braralor.meshlamp.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.telink.bluetooth.powersilicon.R;
import com.ws.mesh.mutilanguages.MLanguageBaseActivity;

import unnamed.AppState;

@SuppressLint("Registered")
public class BaseActivity extends MLanguageBaseActivity {
    /**
     * Loading dialog, created by the first showDialog() call and reused afterwards; null until
     * then.
     */
    private AlertDialog mLoading;

    public void dismiss() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onDestroy() {
        // Closes a still-showing loading dialog while its owning activity is still alive.
        dismiss();
        super.onDestroy();
        // Removes every pending callback and message on the shared handler, not just those posted
        // here, so any toasts queued by showToast are dropped as well.
        AppState.mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //需要设置这个flag contentView才能延伸到状态栏
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showDialog() {
        if (mLoading == null) {
            mLoading = new AlertDialog.Builder(BaseActivity.this).create();
        }
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
        // The custom layout and background are applied after show() and again on every call, so a
        // reused dialog gets them too.
        Window window = mLoading.getWindow();
        if(window != null) {
            window.setContentView(R.layout.login_network_custom_dialog_view);
            // A BitmapDrawable with no bitmap draws nothing, so no default dialog frame is painted
            // behind the custom layout.
            window.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    public void showToast(final String msg, boolean longToast) {
        // Posting to the main handler lets callers on any thread show a toast, and the application
        // context keeps the toast independent of this activity.
        AppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppState.application, msg, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(final String msg) {
        AppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppState.application, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
