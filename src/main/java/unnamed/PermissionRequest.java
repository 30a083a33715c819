/*
 * Checks a fixed set of permissions and reports the result to a PermissionsListener.
 * requestWithListener stores the listener and runs requestPermissions. That method calls onGranted
 * when every permission is held or the platform is below Android M; otherwise it calls onDenied
 * with only the missing permissions. It never asks the system itself: startPermissionRequest and
 * showRationaleDialog are separate calls, and the rationale dialog sends the user to the app's
 * settings page. A listener must be set before requestPermissions or showRationaleDialog runs,
 * since both call it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.braralor.permissions.PermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {

    public String[] permissions;
    public Activity activity;
    /**
     * Created on first use and cleared after each report, so repeated calls do not collect old
     * entries.
     */
    public List<String> deniedPermissions;

    public PermissionsListener listener;


    public PermissionRequest(Activity activity, String... permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void requestPermissions() {
        if (needsRuntimePermission()) {
            if (deniedPermissions == null) deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (!isPermissionGranted(permission)) deniedPermissions.add(permission);
            }

            if (deniedPermissions.size() > 0) {
                // The local array hides the field of the same name. For example, if CAMERA and a
                // location permission are asked for and only CAMERA is missing, onDenied receives
                // a one-element array.
                String[] permissions = new String[deniedPermissions.size()];
                int i = 0;
                for (String denied : deniedPermissions) {
                    permissions[i] = denied;
                    i++;
                }
                listener.onDenied(permissions);
                // Clearing happens after the callback; the listener already holds its own array,
                // so clearing does not change what it received.
                deniedPermissions.clear();
            } else {
                listener.onGranted();
            }
        } else {
            listener.onGranted();
        }
    }

    public void requestWithListener(PermissionsListener listener) {
        this.listener = listener;
        requestPermissions();
    }

    public final void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // Request code 101 identifies this launch when the activity receives its activity result.
        activity.startActivityForResult(intent, 101);
    }

    public final boolean needsRuntimePermission() {
        // Below Android M, permissions are granted at install time, so there is nothing to check
        // at runtime.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isPermissionGranted(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        // Apps targeting below M are granted at install time, so checkSelfPermission there says
        // little; PermissionChecker is used for those apps instead.
        return activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
                ? activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                : PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void startPermissionRequest(String... permissions) {
        // Request code 100 comes back to the activity's onRequestPermissionsResult; this method
        // does not call the listener.
        ActivityCompat.requestPermissions(activity, permissions, 100);
    }

    public void showRationaleDialog(String title, String message) {
        // The dialog cannot be cancelled, so the user must choose: the positive button opens the
        // app settings page, and the negative button calls onCancel on the listener.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

}
