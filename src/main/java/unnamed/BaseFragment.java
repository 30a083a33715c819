/*
 * Gives fragments toast and loading-dialog helpers. Toasts are posted to AppState.mainHandler with
 * the application context, so they can be called from any thread and do not need the fragment to
 * be attached. One AlertDialog is built on the first showLoading and reused; hideLoading dismisses
 * it but keeps it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telink.bluetooth.powersilicon.R;

/**
 * Base for the app's fragments: toasts posted through the shared main handler and one reusable
 * loading dialog, as BaseActivity does for the screens.
 */
public class BaseFragment extends Fragment {
    /**
     * Built with the activity passed on the first call; later calls reuse it even when they pass
     * another activity.
     */
    private AlertDialog mLoading;

    public void showToast(final String msg, final boolean longToast) {
        AppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppState.application, msg, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(String msg) {
        showToast(msg, false);
    }

    public void showToast(int resId) {
        showToast(AppState.application.getString(resId), false);
    }

    public void showLoading(Activity activity) {
        if (mLoading == null) {
            mLoading = new AlertDialog.Builder(activity).create();
        }
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
        // The layout is set after show on every call so the custom view replaces the dialog's
        // default content. The empty BitmapDrawable removes the default background.
        Window window = mLoading.getWindow();
        if (window != null) {
            window.setContentView(R.layout.login_network_custom_dialog_view);
            window.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    public void hideLoading() {
        // Does nothing if the dialog was never built or is already hidden.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }
}
