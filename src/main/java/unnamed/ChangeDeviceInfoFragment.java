/*
 * Shows and edits one mesh device, picked by the "mCurrMeshAddress" intent extra: its name, its
 * MAC and firmware text, four key-group switches, a scanned control-parameter string, and
 * deletion. onCreateView binds the views, registers this fragment for four event types on the
 * application, and asks the device for its type. The reply to that request stores the MAC and asks
 * for the firmware version, and the firmware reply fills in the firmware text. Each resume asks
 * for group membership 1 s later, which sets the key flags. Replies arrive through performed, and
 * view updates are passed to the main thread. Edits are written both to the device DAO and to the
 * shared AppState.devices map.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.powersilicon.R;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.DeviceOTAActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

/**
 * Listens for string events and also acts as the click listener for the back view; every other
 * view uses a lambda or an anonymous listener.
 */
public class ChangeDeviceInfoFragment extends BaseFragment implements EventListener<String> , View.OnClickListener {
    /**
     * Looked up from AppState.devices in bindListeners; onCreateView reads its deviceType right
     * after that call, so the lookup has to happen first.
     */
    public MeshDeviceInfo meshDevice;
    public TextView deviceNameText;
    public EditText deviceNameEdit;
    public TextView firmwareText;
    public Button deleteButton;
    public ImageView keyOneSelect;
    public ImageView keyTwoSelect;
    public ImageView keyThreeSelect;
    public ImageView keyFourSelect;
    public View backView;
    /**
     * The four key flags mirror membership in groups 0x8001 to 0x8004. A tap flips a flag, while a
     * group reply can only set flags to true.
     */
    public boolean keyOneOn = false;
    public boolean keyTwoOn = false;
    public boolean keyThreeOn = false;
    public boolean keyFourOn = false;
    public MeshLampApplication application;
    /**
     * Read from the "mCurrMeshAddress" extra, with 65535 when the extra is absent. It is compared
     * with the low byte of each reply's source.
     */
    public int meshAddress;
    /**
     * Six chars built from the device-type reply; stays null until that reply arrives.
     */
    public String deviceMac;
    /**
     * Set from the firmware reply; 0 hides the "_V" suffix in the firmware text.
     */
    public float version;
    public View firmwareView;
    public RelativeLayout changeNameLayout;
    public RelativeLayout controlParamLayout;

    public ChangeDeviceInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getActivity(),
                com.telink.bluetooth.powersilicon.R.layout.fragment_change_info, null);
        application = (MeshLampApplication) getActivity().getApplication();
        bindViews(v);
        // Must be read before the requests below, because every request targets this address.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
        // Registered before any request is sent, so replies to the requests below can reach
        // performed.
        application.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        application.addEventListener("com.telink.bluetooth.light.EVENT_GET_GROUP", this);
        application.addEventListener("com.telink.bluetooth.light.GET_DEVICE_TYPE", this);
        application.addEventListener("com.telink.bluetooth.light.EVENT_GET_FIRMWARE", this);
        // Besides wiring the clicks, this also loads meshDevice, which the type check below reads.
        bindListeners();

        // Starts the chain: the device-type reply stores the MAC and triggers a firmware request
        // (see performed).
        CommandSender.requestDeviceType(meshAddress);
        // The control-parameter row stays visible only when the low byte of the stored deviceType
        // is 0x23. The check reads the cached value, not the reply to the request just sent.
        if ((meshDevice.deviceType & 0xff) != 0x23) {
            controlParamLayout.setVisibility(View.GONE);
        }
        return v;
    }

    public final void bindListeners() {
        changeNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeNameDialog();
            }
        });
        controlParamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanner launched with request code 100, the code that onActivityResult checks.
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivityForResult(intent, 100);
            }
        });

        firmwareView.setOnClickListener(v -> onFirmwareViewClick(v));
        keyOneSelect.setOnClickListener(v -> toggleKeyOne(v));
        keyTwoSelect.setOnClickListener(v -> toggleKeyTwo(v));
        keyThreeSelect.setOnClickListener(v -> toggleKeyThree(v));
        keyFourSelect.setOnClickListener(v -> toggleKeyFour(v));
        backView.setOnClickListener(this);
        // The stored name goes into deviceNameText; deviceNameEdit is only tested for presence.
        if (deviceNameEdit != null) {
            meshDevice = AppState.devices.get(meshAddress);
            String name = meshDevice.name;
            if (name != null) {
                deviceNameText.setText(name);
            } else {
                // A null name leaves the layout's default label and shows a failure toast.
                showToast(getActivity().getResources().getString(R.string.get_name_fail), false);
            }
        }

        deleteButton.setOnClickListener(v -> onDeleteClick(v));

    }

    private void onFirmwareViewClick(View v) {
        // Asks the device for its version again, but the OTA screen receives whatever version
        // holds now, which is 0 if no firmware reply has arrived yet.
        CommandSender.requestFirmwareVersion(meshAddress);
        Intent intent = new Intent(getActivity(), DeviceOTAActivity.class);
        intent.putExtra("mCurrMeshAddress", meshAddress);
        intent.putExtra("firmware", version);
        startActivity(intent);
    }

    /**
     * The flag flips first, so the branch acts on the new state. The first tap adds the device to
     * group 0x01 + 0x8000 = 0x8001 and shows the selected icon; the next tap removes it and shows
     * the unselected icon.
     */
    private void toggleKeyOne(View v) {
        keyOneOn = !keyOneOn;
        if (keyOneOn) {
            CommandSender.addToGroup(meshAddress,0x01 + 0x8000);
            keyOneSelect.setImageResource(R.drawable.device_set_group_selected);
        } else {
            CommandSender.removeFromGroup(meshAddress, 0x01 + 0x8000);
            keyOneSelect.setImageResource(R.drawable.icon_single_unselected);
        }

    }

    /**
     * Same pattern as key one, for group 0x02 + 0x8000 = 0x8002.
     */
    private void toggleKeyTwo(View v) {
        keyTwoOn = !keyTwoOn;
        if (keyTwoOn) {
            CommandSender.addToGroup(meshAddress,0x02 + 0x8000);
            keyTwoSelect.setImageResource(R.drawable.device_set_group_selected);
        } else {
            CommandSender.removeFromGroup(meshAddress,0x02 + 0x8000);
            keyTwoSelect.setImageResource(R.drawable.icon_single_unselected);
        }
    }

    /**
     * Same pattern as key one, for group 0x8003.
     */
    private void toggleKeyThree(View v) {
        keyThreeOn = !keyThreeOn;
        if (keyThreeOn) {
            CommandSender.addToGroup(meshAddress,0x03 + 0x8000);
            keyThreeSelect.setImageResource(R.drawable.device_set_group_selected);
        } else {
            CommandSender.removeFromGroup(meshAddress, 0x03 + 0x8000);
            keyThreeSelect.setImageResource(R.drawable.icon_single_unselected);
        }
    }

    /**
     * Same pattern as key one, for group 0x8004.
     */
    private void toggleKeyFour(View v) {
        keyFourOn = !keyFourOn;
        if (keyFourOn) {
            CommandSender.addToGroup(meshAddress,0x04 + 0x8000);
            keyFourSelect.setImageResource(R.drawable.device_set_group_selected);
        } else {
            CommandSender.removeFromGroup(meshAddress,0x04 + 0x8000);
            keyFourSelect.setImageResource(R.drawable.icon_single_unselected);
        }

    }


    /**
     * Must run before bindListeners, which attaches listeners to these fields and would otherwise
     * meet nulls.
     */
    public final void bindViews(View v) {
        backView = v.findViewById(com.telink.bluetooth.powersilicon.R.id.ll_back_view);
        deviceNameEdit = (EditText) v.findViewById(R.id.edit_device_name);
        firmwareText = (TextView) v.findViewById(R.id.current_firmware);
        deleteButton = (Button) v.findViewById(R.id.delete_device);
        keyOneSelect = (ImageView) v.findViewById(R.id.iv_key_one_select);
        keyTwoSelect = (ImageView) v.findViewById(R.id.iv_key_two_select);
        keyThreeSelect = (ImageView) v.findViewById(R.id.iv_key_three_select);
        keyFourSelect = (ImageView) v.findViewById(R.id.iv_key_four_select);
        firmwareView = v.findViewById(R.id.device_firmware);
        changeNameLayout = (RelativeLayout) v.findViewById(R.id.rl_change_device_name);
        controlParamLayout = (RelativeLayout) v.findViewById(R.id.rl_change_control_param);
        deviceNameText = (TextView) v.findViewById(R.id.tv_device_name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 matches the request code used for the scanner in bindListeners. Results other than
        // RESULT_OK, such as a cancelled scan, are ignored.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                handleScanResult(data.getStringExtra("res_text"));
            }
        }
    }

    /**
     * The QR text has to be a JSON object with a "cp" flag. Text that is not, or lacks the flag,
     * shows a toast while leaving the stored parameters unchanged.
     */
    public final void handleScanResult(String result) {
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            String redName = jsonObject.getString("r");
            String greenName = jsonObject.getString("g");

            // The log call doubles as validation: unboxing getBoolean("cp") throws
            // NullPointerException when the key is absent, and the catch turns that into the
            // toast. The r, g, b, w and c values are only logged, never stored separately.
            Log.i("QrParse", "formTextToJson: r " + redName
                    + " g " + jsonObject.getString("b")
                    + " b " + greenName
                    + " w " + jsonObject.getString("w")
                    + " c " + jsonObject.getString("c")
                    + " cp " + jsonObject.getBoolean("cp").booleanValue());

            // The whole scanned text is kept, not the parsed fields. It is saved under the decimal
            // address string, so address 5 is saved under "5".
            meshDevice.customData = result;
            String sId = Integer.toString(meshAddress);
            AppState.getDeviceDao().saveControlParam(result, sId);
            // The host activity closes only after the parameters are saved.
            getActivity().finish();
        } catch (JSONException | NullPointerException e) {
            showToast("error qrCode");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, 1 s later, so returning from the OTA or scanner screen also asks
        // for group membership again.
        AppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommandSender.requestGroups(meshAddress);
            }
        }, 1000);
    }

    /**
     * Deletes the stored row keyed by the decimal address. A result of -1 from deleteById counts
     * as failure and leaves everything else untouched. On success the method drops the device from
     * AppState.devices, sends a reset, and passes the address to addSelected. It then finishes
     * every registered activity except the one keyed by MainActivity's simple name. With all set
     * to true this happens at once; otherwise it happens after 2000 ms, with the loading indicator
     * shown in the meantime.
     */
    public final void removeDevice(boolean all) {
        showLoading(getActivity());
        String sid = Integer.toString(meshAddress);
        int id = AppState.getDeviceDao().deleteById(sid);
        if (id == -1) {
            hideLoading();
            showToast(getString(R.string.delete_fail));
        } else {
            AppState.devices.remove(meshAddress);
            CommandSender.resetDevice(meshAddress);
            AppState.getInstance().addSelected(meshAddress);
            if (all) {
                hideLoading();
                Iterator<Map.Entry<String, BaseActivity>> iterator = AppState.activities.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, BaseActivity> next = iterator.next();
                    // Activities are matched by their map key, so only the entry stored under
                    // MainActivity's simple name survives.
                    if (!next.getKey().equals(MainActivity.class.getSimpleName())) {
                        next.getValue().finish();
                    }
                }
            } else {
                AppState.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Iterator<Map.Entry<String, BaseActivity>> iterator = AppState.activities.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, BaseActivity> next = iterator.next();
                            if (!next.getKey().equals(MainActivity.class.getSimpleName())) {
                                next.getValue().finish();
                            }
                        }
                    }
                }, 2000);
            }

        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that later events no longer call into this
        // fragment.
        application.removeEventListener(this);
        super.onDestroy();
    }

    /**
     * 显示弹窗--删除设备
     */

    public void showDeleteDialog() {
        // show() comes first, and setting the window content afterward replaces the default alert
        // layout installed when the dialog is shown.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(com.telink.bluetooth.powersilicon.R.layout.custom_delete_device_dialog);
            // Clearing these flags lets views in the custom layout take focus and receive the soft
            // keyboard.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            alertDialog.setCanceledOnTouchOutside(true);

            Button confirm = (Button) window.findViewById(com.telink.bluetooth.powersilicon.R.id.confirm_delete_device);
            Button cancel = (Button) window.findViewById(com.telink.bluetooth.powersilicon.R.id.cancel_delete_device);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            // The dialog is dismissed before the removal starts, so only the loading indicator
            // remains on screen.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    deleteDevice();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener; it closes the host activity.
        switch (v.getId()) {
            case com.telink.bluetooth.powersilicon.R.id.ll_back_view:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Group reply. It is ignored unless its source low byte equals meshAddress. Each param
        // byte from 1 to 4 sets the matching key flag, other bytes are skipped, and no flag is
        // cleared. For example, params {2, 4} turn on keys two and four and leave keys one and
        // three as they were.
        if (event.getData().equals("com.telink.bluetooth.light.EVENT_GET_GROUP")) {
            NotificationEvent notificationEvent = (NotificationEvent) event;
            NotificationInfo notificationInfo = notificationEvent.getArgs();
            // The & 0xff reads the byte as unsigned, so source 0xC8 compares as 200 rather than
            // -56.
            int src = notificationInfo.src & 0xff;
            byte[] params = notificationInfo.params;
            if (src != meshAddress) {
                return;
            }
            for (byte b : params) {
                if (b == 1) {
                    keyOneOn = true;
                } else if (b == 2) {
                    keyTwoOn = true;
                } else if (b == 3) {
                    keyThreeOn = true;
                } else if (b == 4) {
                    keyFourOn = true;
                }
            }
            // Icons are set through the main handler because views may only be touched on the main
            // thread.
            AppState.mainHandler.post(() -> refreshKeySelects());
        } else if (event.getData().equals("com.telink.bluetooth.light.EVENT_STATUS_CHANGED")) {
            // status changes need no handling here
        } else if (event.getData().equals("com.telink.bluetooth.light.EVENT_GET_FIRMWARE")) {
            handleFirmwareNotification((NotificationEvent) event);
        } else if (event.getData().equals("com.telink.bluetooth.light.GET_DEVICE_TYPE")) {
            // The MAC is stored before the firmware request is sent, so the firmware reply can
            // show both values together.
            handleMacNotification((NotificationEvent) event);
            CommandSender.requestFirmwareVersion(meshAddress);
        }
    }

    /**
     * Copies four bytes from params[1..4]. When the first copied byte is 0x02, the last one
     * becomes the version, so {0x02, 0, 0, 5} gives 5.0. Otherwise the bytes are decoded as UTF-8:
     * text containing "V" gives 1.36, text such as "1.40" parses to 1.4, and anything unparsable
     * gives 0.
     */
    public final void handleFirmwareNotification(NotificationEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        if ((notificationInfo.src & 0xff) != meshAddress) {
            return;
        }
        byte[] params = notificationInfo.params;
        Log.i("test_data", ByteUtils.toHexString(params, " "));
        byte[] firmwareBytes = new byte[4];
        // params needs at least five bytes, or the copy throws.
        System.arraycopy(params, 1, firmwareBytes, 0, 4);
        if (firmwareBytes[0] == 0x02) {
            version = firmwareBytes[3];
        } else {
            try {
                String v = new String(firmwareBytes, "utf-8");
                if (v.contains("V")) {
                    version = 1.36f;
                } else {
                    try {
                        version = Float.parseFloat(v);
                    } catch (NumberFormatException e) {
                        version = 0;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                firmwareText.setText(getResources().getString(R.string.no_get));
            }
        }

        AppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With MAC "ABCDEF" and version 1.4 this shows "ABCDEF_V1.4"; with version 0 it
                // shows only the MAC.
                firmwareText.setText(deviceMac + ((version == 0) ? "" : "_V" + version));
            }
        });
    }

    /**
     * Takes the six bytes at params[4..9] as the MAC. The method is synchronized on this fragment,
     * and the text update is passed to the UI thread.
     */
    public final synchronized void handleMacNotification(NotificationEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        byte[] params = notificationInfo.params;
        byte[] macBytes = new byte[6];
        System.arraycopy(params, 4, macBytes, 0, 6);
        deviceMac = bytesToString(macBytes);
        // version may still be 0 here, in which case only the MAC is shown until the firmware
        // reply arrives.
        getActivity().runOnUiThread(() -> updateFirmwareText());

    }

    /**
     * 显示弹窗--更换设备名称
     */
    public final void showChangeNameDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            // Same show-then-replace-content order as the delete dialog.
            window.setContentView(com.telink.bluetooth.powersilicon.R.layout.dialog_change_group_name);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final EditText nameInput = (EditText) window.findViewById(com.telink.bluetooth.powersilicon.R.id.edt_change_group_name_input);
            TextView title = (TextView) window.findViewById(com.telink.bluetooth.powersilicon.R.id.tv_dialog_change_name);
            title.setText(com.telink.bluetooth.powersilicon.R.string.input_device_name);
            // The current name is set as a hint, so the field starts empty rather than prefilled.
            nameInput.setHint(meshDevice.name);
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);
            // Focus and the keyboard are requested 100 ms after the dialog is shown. The task is
            // skipped if isAdded() returns false by then.
            AppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    nameInput.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        // toggleSoftInput flips the keyboard state, which shows it when it is
                        // hidden after the focus request.
                        inputManager.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                }
            }, 100);
            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming turns an input of only spaces into an empty name, which
                    // saveDeviceName rejects.
                    String name = nameInput.getText().toString().trim();
                    // saveDeviceName dismisses the dialog only on success, so a rejected name
                    // leaves it open for another try.
                    saveDeviceName(name, alertDialog);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }


    }

    /**
     * 保存设备名称
     *
     * @param name        输入的设备名称
     * @param alertDialog 弹窗
     */
    public final void saveDeviceName(String name, AlertDialog alertDialog) {
        // Returns if the fragment is detached, since getString and the toasts need its context.
        if (!isAdded()) {
            return;
        }
        // Names containing any of four fixed phrases are rejected before any other check. The
        // non-short-circuit | evaluates all four tests, but the result is the same as with ||.
        if (name.contains("全部设备") | name.contains("所有设备") | name.contains("全部灯") | name.contains("所有灯")) {
            showToast(R.string.all_device_name_reminder);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.name_can_not_null));
            return;
        }
        // The limit counts bytes in the default charset, UTF-8 on Android. Six CJK characters (18
        // bytes) are rejected, while sixteen ASCII letters pass.
        if (name.getBytes().length > 16) {
            showToast(getString(R.string.name_too_long));
            return;
        }
        // A name must be unique across both devices and groups.
        if (AppState.getDeviceDao().hasName(name) || AppState.getGroupDao().containsName(name)) {
            showToast(R.string.name_exist);
            return;
        }
        String sId = Integer.toString(meshAddress);
        // Updates the stored row first, then the cached device if one exists, then the label.
        AppState.getDeviceDao().updateName(name, sId);
        if (AppState.devices.get(meshAddress) != null) {
            AppState.devices.get(meshAddress).name = name;
        }
        deviceNameText.setText(name);
        alertDialog.dismiss();
        showToast(getString(R.string.success));
    }

    public final void deleteDevice() {
        // Always uses the delayed path of removeDevice.
        removeDevice(false);
    }

    /**
     * Each byte becomes one char by direct cast, so {0x41, 0x42} gives "AB"; no hex formatting is
     * done.
     */
    public final String bytesToString(byte bs[]) {
        String str = "";
        for (byte b : bs) {
            str += (char) b;
        }
        return str;
    }

    private void updateFirmwareText() {
        // Same format as the firmware handler's text, so both paths produce identical labels.
        String text = deviceMac + ((version == 0) ? "" : "_V" + version);
        firmwareText.setText(text);
    }

    /**
     * Delegates to refreshKeyStates; used as the target of the main-handler post in performed.
     */
    private void refreshKeySelects() {
        refreshKeyStates();
    }

    /**
     * Sets each of the four icons from its flag. It must run on the UI thread, which is why
     * performed posts it.
     */
    public final void refreshKeyStates() {
        if (keyOneOn) {
            keyOneSelect.setImageResource(com.telink.bluetooth.powersilicon.R.drawable.device_set_group_selected);
        } else {
            keyOneSelect.setImageResource(com.telink.bluetooth.powersilicon.R.drawable.icon_single_unselected);
        }
        if (keyTwoOn) {
            keyTwoSelect.setImageResource(com.telink.bluetooth.powersilicon.R.drawable.device_set_group_selected);
        } else {
            keyTwoSelect.setImageResource(com.telink.bluetooth.powersilicon.R.drawable.icon_single_unselected);
        }
        if (keyThreeOn) {
            keyThreeSelect.setImageResource(com.telink.bluetooth.powersilicon.R.drawable.device_set_group_selected);
        } else {
            keyThreeSelect.setImageResource(com.telink.bluetooth.powersilicon.R.drawable.icon_single_unselected);
        }
        if (keyFourOn) {
            keyFourSelect.setImageResource(com.telink.bluetooth.powersilicon.R.drawable.device_set_group_selected);
        } else {
            keyFourSelect.setImageResource(com.telink.bluetooth.powersilicon.R.drawable.icon_single_unselected);
        }
    }

    private void onDeleteClick(View v) {
        // Deletion happens only after the dialog's confirm button is pressed.
        showDeleteDialog();
    }
}
