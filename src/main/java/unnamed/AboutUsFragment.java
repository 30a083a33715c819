/*
 * Runs the about screen. onCreateView inflates the layout, binds its rows and gives each row a
 * click handler. The handlers open a web page, a mail draft, a direct phone call or a popup image,
 * or they start a version check. The fragment registers itself as the IVersionCheck listener, so
 * the checker's answer comes back to versionCheck. That method moves to the UI thread and shows
 * either an update dialog or a newest-version dialog, while checkError only logs. onStart
 * refreshes the version label on every start, and a long press on the popup image hands its bitmap
 * to SaveBitmapTask, which writes a PNG off the main thread and toasts the outcome.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.deal.IVersionCheck;

import java.io.File;
import java.io.FileOutputStream;

public class AboutUsFragment extends BaseFragment implements IVersionCheck {

    /**
     * Kept so that showQrCode, run later from a click, has a view to anchor the popup to.
     */
    public View rootView;
    /**
     * Always this fragment once onCreateView has run, and null before that; the version-check
     * click passes it to VersionChecker as the callback target.
     */
    public IVersionCheck versionCheckListener;

    public RelativeLayout wechatLayout;
    public LinearLayout backLayout;
    public TextView versionText;
    public RelativeLayout websitesLayout;
    public RelativeLayout emailLayout;
    public RelativeLayout phoneLayout;
    public TextView checkVersionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_us,
                container, false);
        versionCheckListener = this;
        // bindViews must run before setupListeners, because setupListeners calls methods on the
        // fields that bindViews fills; in the reverse order the first setOnClickListener would
        // throw NullPointerException.
        bindViews(rootView);
        setupListeners();
        return rootView;
    }

    /**
     * 初始化view
     *
     * @param rootView
     */
    public final void bindViews(View rootView) {
        // Each cast assumes the layout declares that exact view type, otherwise a
        // ClassCastException is thrown here; an id that is missing from the layout leaves the
        // field null until setupListeners fails on it.
        wechatLayout = (RelativeLayout) rootView
                .findViewById(R.id.we_chat_number);
        backLayout = (LinearLayout) rootView.findViewById(R.id.ll_back_view);
        versionText = (TextView) rootView.findViewById(R.id.app_info_version);
        websitesLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_websites);

        emailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_email);
        phoneLayout = (RelativeLayout) rootView.findViewById(R.id.rl_iphone);
        checkVersionText = (TextView) rootView
                .findViewById(R.id.tv_check_version);
    }

    /**
     * 初始化事件
     */
    public final void setupListeners() {
        wechatLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showQrCode(rootView);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity rather than popping only this fragment.
                getActivity().finish();
            }
        });

        websitesLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_VIEW on an http URI lets the system choose a browser; if no app can
                // handle it, startActivity throws ActivityNotFoundException.
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse("http://www.company.example");
                intent.setData(uri);
                startActivity(intent);
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("mailto:dev@company.example");
                String[] email = {"dev@company.example"};
                // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, and the same
                // address is also added as the CC list.
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_CC, email); // 抄送人
                startActivity(intent);
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_CALL places the call without showing a dialer, which needs the CALL_PHONE
                // permission; if that permission is not granted, startActivity throws
                // SecurityException.
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse("tel:000-00000000"));
                startActivity(intent);
            }
        });
        checkVersionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check runs with the app name and the installed version; the answer comes to
                // versionCheck or checkError.
                String appName = getString(R.string.app_name);
                // The third argument is whatever isChinaSim reports for the current activity;
                // getActivity() is called at click time, so the fragment must still be attached.
                VersionChecker.getInstance(
                        getActivity().getApplicationInfo().packageName,
                        versionCheckListener).checkVersion(VersionChecker.create(getActivity()).getCurrentVersion(),
                        appName, VersionChecker.isChinaSim(getActivity()));
            }
        });

    }

    public final void showQrCode(View view) {
        View viewForm = LayoutInflater.from(getActivity()).inflate(
                R.layout.qr_code_img, null);
        // Width and height are both the screen width, so the popup is a square as wide as the
        // screen.
        final PopupWindow popupWindow = new PopupWindow(viewForm,
                AlarmUtils.getScreenWidth(getActivity()), AlarmUtils.getScreenWidth(getActivity()));
        // A background is set together with outside-touchable so that a tap outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_network_custom_dialog));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        ImageView qrImg = (ImageView) viewForm.findViewById(R.id.qr_code_img);

        // decodeResource may return null; the long-press handler checks for that before starting a
        // save.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.doonne_wechat_logo);

        qrImg.setImageBitmap(bitmap);
        qrImg.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (bitmap != null) {
                    // Each long press starts a new task, and all of them write to the same file,
                    // so a later save overwrites the earlier one.
                    new SaveBitmapTask().execute(bitmap);
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        RelativeLayout rl = (RelativeLayout) viewForm.findViewById(R.id.close_share_network);
        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // With a navigation bar present, the y offset is the bar's height, so the bottom-anchored
        // popup sits just above it; for example, a 126 px bar lifts the popup 126 px off the
        // screen bottom.
        if (AlarmUtils.hasNavigationBar(getActivity())) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, AlarmUtils.getNavigationBarHeight(getActivity()));
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Inner, non-static task: it holds a reference to the fragment and uses its showToast when the
     * save finishes.
     */
    public class SaveBitmapTask extends AsyncTask<Bitmap, Void, String> {

        // Taken when the task is made, because the fragment may be detached before the save ends.
        private final Context context = getActivity();

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread with the message built in doInBackground, which is either
            // the success text followed by the path or the failure text.
            showToast(result, false);
        }

        @Override
        public String doInBackground(Bitmap... params) {
            String result = "";
            try {
                String sdCard = Environment.getExternalStorageDirectory().toString();
                // The folder sits under the external storage root. The result of mkdirs is not
                // checked; if the folder still does not exist, the FileOutputStream constructor
                // throws and the catch reports the failure.
                File dir = new File(sdCard + "/acme");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // A fixed file name, so each save replaces the previous image.
                File file = new File(dir.getAbsolutePath(), "acme.png");

                // The stream is closed even when compress or flush throws; the catch sets the
                // failure message.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // Bitmap.compress ignores the quality argument for PNG, because the format is
                    // lossless.
                    params[0].compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
                // Concatenating the File adds its full path, so the toast shows where the image
                // was written.
                result = context.getResources().getString(R.string.success_photo) + file;

                // Asks the media scanner to index the new file so gallery apps can see it; the
                // path is built the same way as the file above.
                MediaScannerConnection.scanFile(context,
                        new String[]{dir.getAbsoluteFile() + "/acme.png"}, null, null);


            } catch (Exception e) {
                result = context.getResources().getString(R.string.save_photo_fail);
            }
            return result;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo packInfo = pm.getPackageInfo(getActivity()
                    .getPackageName(), 0);
            // Gives a label such as "V 1.2.3" for a versionName of 1.2.3.
            versionText.setText("V " + packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the label keeps whatever text the layout gave it.
            e.printStackTrace();
        }
    }

    @Override
    public void versionCheck(final boolean hasNewVersion, final String updateInfo,
                             final String versionName, final String downloadUrl) {
        // The checker may call back off the main thread, and dialogs must be created on the UI
        // thread, so the choice of dialog is posted there.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (hasNewVersion) {
                    showUpdateDialog(updateInfo, versionName, downloadUrl);
                } else {
                    // 检测到最新版本
                    showNewestVersionDialog();
                }
            }

        });
    }

    @Override
    public void checkError(int error) {
        // A failed check is only logged; the user sees no dialog.
        Log.i("versionCheck", "版本检查失败:" + error);
    }

    /**
     * 发现新版本的对话框
     *
     * @param updateInfo
     * @param versionName
     * @param downloadUrl
     */
    public final void showUpdateDialog(String updateInfo, String versionName, final String downloadUrl) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        // show() runs before setContentView so that AlertDialog has already installed its own
        // content; the custom layout set afterwards then replaces it instead of being overwritten.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_version_check);
            TextView title = (TextView) window.findViewById(R.id.tv_title);
            TextView content = (TextView) window.findViewById(R.id.tv_content);
            Button confirmBtn = (Button) window.findViewById(R.id.btn_confirm);
            Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
            // The literal "default" stands for no update text, and the built-in update string is
            // shown in its place.
            if (updateInfo.equals("default")) {
                content.setText(getString(R.string.default_update_info));
            } else {
                content.setText(updateInfo);
            }
            // With a find_new_version text of "New version" and versionName "2.0", the title reads
            // "New version(v2.0)".
            title.setText(String.format("%s(v%s)", getString(R.string.find_new_version), versionName));
            confirmBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The download URL is opened with ACTION_VIEW, handing the download to
                    // whichever app handles that URI, and then the dialog closes.
                    Uri uri = Uri.parse(downloadUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    alertDialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * 最新的版本对话框
     */
    public final void showNewestVersionDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        // Same show-then-setContentView order as in showUpdateDialog, for the same reason.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_version_check_newest);
            Button confirmBtn = (Button) window.findViewById(R.id.btn_confirm);
            confirmBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }
}
