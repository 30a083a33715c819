/*
 * Lists the stored mesh networks and lets the user create, import, switch to, share and delete
 * them. onCreateView fills meshList from AppState.meshes, loading them from the mesh table if the
 * map is null, and binds the list through NetworkAdapter. meshList is shared by the adapter, the
 * name checks and the delete path. New networks come from the typed-name dialog or from scanned QR
 * text passed to onActivityResult, and both paths end in createNetwork, which stores the mesh and
 * calls applyNetwork. applyNetwork switches app state and table names at once, then waits one
 * second before connectToNetwork starts auto-connect and redraws the rows.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ScanDeviceActivity;
import com.braralor.meshlamp.views.SwipeMenuLayout;
import com.braralor.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows each show depend on two things: the order of meshList and the value of
 * currentNetworkName.
 */
public class NetworkListFragment extends BaseFragment {
    public View rootView;
    public RecyclerView networkList;
    public ImageView addNetworkButton;

    public List<Mesh> meshList = new ArrayList<>();
    public NetworkAdapter adapter;

    /**
     * Holds the stored mesh name of the active network. It is read from PreferenceStore at
     * creation and changed only by applyNetwork; rows compare mesh.name with it to mark the
     * selection and to block deleting it.
     */
    public String currentNetworkName;
    /**
     * Stops a second add popup from opening. showAddPopup sets it true; the dismiss listener and
     * the scan and cancel buttons clear it.
     */
    public boolean popupShowing;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_chose_network, null);
        networkList = (RecyclerView) rootView.findViewById(R.id.network_list);
        addNetworkButton = (ImageView) rootView.findViewById(R.id.add_new_network);
        View backButton = rootView.findViewById(R.id.ll_back_view);

        networkList.setItemAnimator(new DefaultItemAnimator());

        backButton.setOnClickListener(this::onBackClick);
        addNetworkButton.setOnClickListener(this::onAddNetworkClick);

        // The shared map is loaded from the mesh table only when it is null; later creations and
        // deletions change it in place.
        if (AppState.meshes == null) {
            AppState.meshes = AppState.getMeshTable().getAllMeshes();
        }

        // Mạng mặc định luôn ở đầu danh sách
        for (Map.Entry<String, Mesh> entry : AppState.meshes.entrySet()) {
            // The default network is inserted at index 0 and every other entry is appended in the
            // map's iteration order. For example, entries A, default, B give [A], then [default,
            // A], then [default, A, B].
            if (entry.getKey().equals("Fulife")) {
                meshList.add(0, entry.getValue());
            } else {
                meshList.add(entry.getValue());
            }
        }

        // Read once here; after this it changes only through applyNetwork.
        currentNetworkName = PreferenceStore.getMeshAccount();

        networkList.setLayoutManager(new LinearLayoutManager(getActivity()));
        networkList.addItemDecoration(new DividerDecoration(getActivity(),
                2,
                getActivity().getResources().getColor(R.color.status_bar)));

        adapter = new NetworkAdapter();
        networkList.setAdapter(adapter);

        return rootView;
    }

    private void onBackClick(View v) {
        getActivity().finish();
    }

    private void onAddNetworkClick(View v) {
        // A tap while the popup is up is ignored.
        if (!popupShowing) showAddPopup(v);
    }

    public final void showAddPopup(View root) {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_layout, null);
        // The popup spans the full screen width and a quarter of the screen height, with integer
        // division: a 2340-pixel-high screen gives 585 pixels.
        final PopupWindow popup = new PopupWindow(content, AlarmUtils.getScreenWidth(getActivity()), AlarmUtils.getScreenHeight(getActivity()) / 4);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        popupShowing = true;
        popup.setOutsideTouchable(true);
        // The listener also runs when an outside touch dismisses the popup, so the flag is cleared
        // on every dismissal path.
        popup.setOnDismissListener(() -> popupShowing = false);
        popup.setAnimationStyle(R.style.MyPopupWindow_anim_style);

        TextView manualAdd = (TextView) content.findViewById(R.id.local_add_new_network);
        manualAdd.setOnClickListener(v -> {
            // The popup is dismissed before the dialog opens; its dismiss listener resets
            // popupShowing.
            popup.dismiss();
            showAddNetworkDialog();
        });

        TextView qrAdd = (TextView) content.findViewById(R.id.scan_qr_code_add_network);
        qrAdd.setOnClickListener(v -> {
            popupShowing = false;
            // The scanner opens only when the stored account equals one fixed value. Otherwise a
            // toast is shown and the popup stays open.
            if (PreferenceStore.getAccount().equals("MeshLamp")) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 1 is the code onActivityResult in this fragment checks for.
                getActivity().startActivityForResult(intent, 1);
                popup.dismiss();
            } else {
                showToast(getString(R.string.cant_share_in_prative));
            }
        });

        TextView cancel = (TextView) content.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            popupShowing = false;
            popup.dismiss();
        });

        // With a navigation bar present, the popup is raised by the bar's height so the bar does
        // not cover it.
        if (AlarmUtils.hasNavigationBar(getActivity())) {
            popup.showAtLocation(root, Gravity.BOTTOM, 0, AlarmUtils.getNavigationBarHeight(getActivity()));
        } else {
            popup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        }
    }

    public final void showAddNetworkDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(R.layout.custom_change_network_dialog);
        // Clearing these two flags lets the dialog window take focus and the input method; the
        // soft-input mode then asks for the keyboard to show.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        EditText networkName = (EditText) win.findViewById(R.id.new_network_name);
        networkName.setHint(R.string.new_home_name);
        networkName.setFocusable(true);
        networkName.setFocusableInTouchMode(true);
        // Focus and the keyboard request wait 100 ms, which places them after the dialog is shown
        // and its content view is set.
        AppState.mainHandler.postDelayed(() -> focusAndShowKeyboard(networkName), 100L);

        Button ok = (Button) win.findViewById(R.id.add_new_network_ok);
        Button cancel = (Button) win.findViewById(R.id.add_new_network_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, and the first failure shows its toast and keeps the
                // dialog open: the reserved default name, empty after trim, an ASCII or full-width
                // question mark, then more than 10 bytes in the platform default charset unless
                // the name is one exempt value. Under UTF-8, three CJK characters take 9 bytes and
                // pass; four take 12 and fail.
                String name = networkName.getText().toString().trim();
                if ("Fulife".equals(name)) {
                    showToast(getString(R.string.cant_create_network));
                } else if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.name_can_not_null));
                } else if (name.contains("?") || name.contains("\uff1f")) {
                    showToast(getString(R.string.cant_include));
                } else if (!name.equals("Aligenie_iot") && name.getBytes().length > 10) {
                    showToast(getString(R.string.name_too_long));
                } else {
                    // The typed text is compared with each listed mesh's name field; a match
                    // returns early and leaves the dialog open.
                    for (Mesh m : meshList) {
                        if (name.equals(m.name)) {
                            showToast(getString(R.string.network_is_exist));
                            return;
                        }
                    }
                    // createNetwork also makes the new network active, and only then is the dialog
                    // closed.
                    createNetwork(name);
                    dialog.dismiss();
                }
            }
        });
    }

    private void focusAndShowKeyboard(EditText et) {
        // Focus is requested first so the keyboard attaches to this field.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public class NetworkAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(getActivity(), R.layout.fragment_network_chose_item, null);
            return new NetworkViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Mesh mesh = meshList.get(position);
            NetworkViewHolder vh = (NetworkViewHolder) holder;
            // The row shows showName, the text as typed, while every comparison below uses name,
            // the stored form.
            vh.nameText.setText(mesh.showName);

            // For the default network, the label is replaced by a localized string and the delete
            // and add-device actions are hidden.
            if ("Fulife".equals(mesh.name)) {
                vh.nameText.setText(getString(R.string.defalut_home));
                vh.deleteButton.setVisibility(View.GONE);
                vh.addDeviceButton.setVisibility(View.GONE);
            } else {
                vh.addDeviceButton.setVisibility(View.VISIBLE);
                vh.deleteButton.setVisibility(View.VISIBLE);
            }

            // Both branches set every visibility and icon they touch because holders are recycled.
            // The active network gets the selected icon and never shows delete, and shows
            // add-device unless it is the default. Other networks hide add-device and keep delete
            // as set above.
            if (mesh.name.equals(currentNetworkName)) {
                if ("Fulife".equals(mesh.name)) {
                    vh.addDeviceButton.setVisibility(View.GONE);
                } else {
                    vh.addDeviceButton.setVisibility(View.VISIBLE);
                }
                vh.deleteButton.setVisibility(View.GONE);
                vh.selectButton.setImageResource(R.drawable.device_set_group_selected);
            } else {
                vh.addDeviceButton.setVisibility(View.GONE);
                vh.selectButton.setImageResource(R.drawable.device_setting_group_normal);
            }

            vh.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the active network does nothing; applyNetwork repeats this check.
                    if (mesh.name.equals(currentNetworkName)) return;
                    applyNetwork(mesh);
                }
            });

            vh.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vh.swipeMenu.smoothClose();
                    // The QR popup is anchored on the fragment's root view, not on the row.
                    showQrCodePopup(rootView, mesh.name);
                }
            });

            vh.addDeviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vh.swipeMenu.smoothClose();
                    Intent intent = new Intent(getActivity(), ScanDeviceActivity.class);
                    getActivity().startActivity(intent);
                }
            });

            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vh.swipeMenu.smoothClose();
                    // Deletion is refused for the active network and for the default network, each
                    // with its own toast.
                    if (mesh.name.equals(currentNetworkName)) {
                        showToast(getResources().getString(R.string.delete_current_network_reminder));
                    } else if (mesh.name.equals("Fulife")) {
                        showToast(getResources().getString(R.string.delete_default_network_reminder));
                    } else {
                        showLoading(getActivity());
                        // The item leaves meshList at once. The map entry, the mesh table row and
                        // that network's data tables are removed on the Scheduler, while the
                        // removal animation and hiding the loading view wait one second on the
                        // main handler.
                        meshList.remove(mesh);
                        Scheduler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AppState.meshes.remove(mesh.name);
                                AppState.getMeshTable().deleteMesh(mesh.name);
                                DataTableFactory.getInstance().dropTables(mesh.name);
                            }
                        });
                        AppState.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The removal is announced at the position this row had when it
                                // was bound.
                                adapter.notifyItemRemoved(position);
                                hideLoading();
                            }
                        }, 1000L);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return meshList.size();
        }
    }

    public class NetworkViewHolder extends RecyclerView.ViewHolder {
        public SwipeMenuLayout swipeMenu;
        public TextView deleteButton, addDeviceButton, shareButton, nameText;
        public ImageView selectButton;

        /**
         * Looks up each child view once so binding can reuse them.
         */
        public NetworkViewHolder(View itemView) {
            super(itemView);
            swipeMenu = (SwipeMenuLayout) itemView.findViewById(R.id.swipeMenu);
            deleteButton = (TextView) itemView.findViewById(R.id.delete_network);
            addDeviceButton = (TextView) itemView.findViewById(R.id.add_device);
            shareButton = (TextView) itemView.findViewById(R.id.share);
            selectButton = (ImageView) itemView.findViewById(R.id.chose_current_network);
            nameText = (TextView) itemView.findViewById(R.id.network_name);
        }
    }

    /**
     * Table names are built from the typed name, while name holds CodeVerifier.encode of it and
     * password holds CodeVerifier.decode of that stored name. showName keeps the typed text for
     * display.
     */
    public final void createNetwork(String name) {
        Mesh mesh = new Mesh();
        mesh.gatewayData = new HashMap<>();
        mesh.groupTable = DataTableFactory.getInstance().groupTableName(name);
        mesh.deviceTable = DataTableFactory.getInstance().deviceTableName(name);
        mesh.name = CodeVerifier.encode(name);
        mesh.showName = name;
        mesh.password = CodeVerifier.decode(mesh.name);
        mesh.factoryPassword = "2846";
        mesh.factoryName = "Fulife";

        // The map key is the stored name, the same key the delete path removes. The record passes
        // both the typed and the stored name, plus an empty final argument.
        AppState.meshes.put(mesh.name, mesh);
        DataTableFactory.getInstance().insertRecord(name, mesh.name, mesh.password, "");
        meshList.add(mesh);
        // The new mesh is made active straight away through the same path as tapping a row.
        applyNetwork(mesh);
    }

    public final void applyNetwork(Mesh mesh) {
        // The early return keeps a repeated selection from resetting caches and reconnecting.
        if (mesh.name.equals(currentNetworkName)) return;

        // The mesh is made current in AppState and preferences first. Then the DAOs are pointed at
        // its tables before the caches reset, so anything reloaded afterwards reads the new
        // network's tables.
        AppState.getInstance().setMesh(mesh);
        PreferenceStore.saveMeshAccount(mesh.name);

        AppState.getDeviceDao().setTableName(mesh.deviceTable);
        AppState.getGroupDao().setTableName(mesh.groupTable);

        AppState.getInstance().resetDeviceCache();
        AppState.getInstance().resetGroupCache();

        // Records this mesh as the most recent one for the stored account.
        AppState.getStorageDao().updateRecentlyMesh(mesh.name, PreferenceStore.getAccount());
        currentNetworkName = mesh.name;

        // Alarms are parsed from the mesh returned by getMesh(), so this step must follow setMesh.
        AppState.getInstance().setAlarms(JsonUtils.parseAlarms(AppState.getInstance().getMesh().mAlarmStr));

        // An existing session is closed before the one-second wait that comes before reconnecting.
        if (TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().disconnect();
        }

        showLoading(getActivity());
        // The loading view shown here is hidden at the end of connectToNetwork, after the delayed
        // call runs.
        AppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectToNetwork(mesh);
            }
        }, 1000L);
    }

    public final void connectToNetwork(Mesh mesh) {
        if (TelinkLightService.Instance() != null) {
            TelinkLightService.Instance().idleMode(true);
        }
        // The connect parameters use the stored name and password, connect type 7 and auto-connect
        // on.
        ConnectParams params = ParamsFactory.createConnectParams();
        params.setMeshName(mesh.name);
        params.setPassword(mesh.password);
        params.setConnectType(7);
        params.setAutoConnect(true);

        TelinkLightService.Instance().autoConnect(params);
        // currentNetworkName is already set, so this redraw moves the selected icon and the action
        // buttons to the new network.
        adapter.notifyDataSetChanged();
        hideLoading();
    }

    public final void importNetworkFromQr(String qrCode) {
        Log.i("ChoseNetworkFragment", "text = " + qrCode);
        // Input is rejected before parsing unless both key names appear somewhere in the text.
        if (TextUtils.isEmpty(qrCode) || !qrCode.contains("meshNetName") || !qrCode.contains("meshNetPassword")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.qr_code_isError), Toast.LENGTH_LONG).show();
            return;
        }

        // Parsing happens only after the substring check passes; the name comes from the
        // meshNetName field.
        JSONObject json = JSON.parseObject(qrCode);
        String name = json.getString("meshNetName");
        json.getString("meshNetPassword");
        json.getString("meshNetVersion");
        json.getString("meshNetCommand");

        // The 10-byte limit matches the dialog's but has no exempt name, and the toast uses a
        // literal message instead of a string resource.
        if (name.getBytes().length > 10) {
            Toast.makeText(getActivity(), "名称过长", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same duplicate check as the dialog: a match shows a toast and no network is created.
        for (Mesh m : meshList) {
            if (name.equals(m.name)) {
                showToast(getString(R.string.network_is_exist));
                return;
            }
        }

        createNetwork(name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 with RESULT_OK is handled; the scanned text is read from the
        // res_text extra.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            importNetworkFromQr(intent.getStringExtra("res_text"));
        }
    }

    /**
     * Builds JSON with the network name, a fixed password field, a version and a share command,
     * then encodes it as a square QR code with the UTF-8 hint. Any exception prints the stack
     * trace and returns null.
     */
    public Bitmap createQrBitmap(String name) {
        try {
            JSONObject json = new JSONObject();
            json.put("meshNetName", name);
            json.put("meshNetPassword", "912846");
            json.put("meshNetVersion ", 1);
            json.put("meshNetCommand ", "shareNetwork");
            String content = json.toJSONString();

            // Both sides are 300 dp converted to pixels and truncated to int.
            int width = (int) AlarmUtils.dpToPx(300);
            int height = (int) AlarmUtils.dpToPx(300);
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            QRCodeWriter writer = new QRCodeWriter();
            return ColorConversion.toBitmap(writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void showQrCodePopup(View root, String networkName) {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.qr_code_img, null);
        // Unlike the add popup, this one covers the full screen height.
        final PopupWindow popup = new PopupWindow(content, AlarmUtils.getScreenWidth(getActivity()), AlarmUtils.getScreenHeight(getActivity()));

        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_network_custom_dialog));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.MyPopupWindow_anim_style);

        ImageView qrView = (ImageView) content.findViewById(R.id.qr_code_img);
        // The bitmap is built once per popup, and each long press passes this same instance to a
        // new save task.
        final Bitmap bitmap = createQrBitmap(networkName);
        qrView.setImageBitmap(bitmap);

        qrView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SaveQrImageTask saveTask = new SaveQrImageTask();
                saveTask.networkName = networkName;
                saveTask.execute(bitmap);
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });

        RelativeLayout close = (RelativeLayout) content.findViewById(R.id.close_share_network);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        if (AlarmUtils.hasNavigationBar(getActivity())) {
            popup.showAtLocation(root, Gravity.BOTTOM, 0, AlarmUtils.getNavigationBarHeight(getActivity()));
        } else {
            popup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Writes the bitmap as a PNG into a folder named after the app under external storage.
     * doInBackground builds the toast text, and onPostExecute shows it on the main thread.
     */
    public class SaveQrImageTask extends AsyncTask<Bitmap, Void, String> {
        public String networkName;
        // Taken when the task is made, because the fragment may be detached before the save ends.
        private final Context context = getActivity();

        @Override
        public String doInBackground(Bitmap... params) {
            String result = "";
            try {
                String root = Environment.getExternalStorageDirectory().toString();
                File dir = new File(root + "/" + context.getString(R.string.app_name));
                // The result of mkdirs is not checked; if the folder is missing, opening the
                // stream throws and the failure text is returned.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file is named after the shared network, and FileOutputStream truncates, so a
                // repeat save overwrites the earlier file.
                String fileName = networkName + ".png";
                File file = new File(dir.getAbsolutePath(), fileName);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    params[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
                result = context.getResources().getString(R.string.success_photo) + file;

                String[] paths = new String[]{dir.getAbsoluteFile() + "/" + fileName};
                // Asks the media scanner to index the new file, with no MIME types and no
                // completion callback.
                MediaScannerConnection.scanFile(context, paths, null, null);
            } catch (Exception e) {
                // Any exception, including one from a null bitmap, becomes the failure text
                // instead of propagating.
                result = context.getResources().getString(R.string.save_photo_fail);
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            showToast(result, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only forwards to the superclass; this fragment adds no permission handling of its own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
