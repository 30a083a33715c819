/*
 * Shows and edits one mesh group chosen by the "mCurrMeshAddress" extra: its name, icon, bound
 * keys and member devices. initData resolves the group from the shared AppState.groups map and has
 * to run before the view setup, which reads mGroup and mKeyList. Each edit updates three places
 * together: the views, the shared GroupInfo object and the group DAO row. Key toggles also send
 * add or remove commands through CommandSender. Separate dialogs edit the name, icon and keys,
 * while the add and delete icons hand membership editing to GroupEditDevActivity and the device
 * grid is rebound on return.
 */
package com.braralor.meshlamp.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.TelinkApplication;
import com.telink.bluetooth.powersilicon.R;

import java.util.List;

import unnamed.AppState;
import unnamed.BitmapLoader;
import unnamed.MeshDeviceInfo;
import unnamed.DividerDecoration;
import unnamed.GroupInfo;
import unnamed.JsonUtils;
import unnamed.CommandSender;
import unnamed.AlarmUtils;
import unnamed.StatusBarUtil;

public class GroupManagerActivity extends BaseActivity {

    /**
     * Shared by every icon dialog opened from this screen; it reads mCurrentIconIndex and bitmaps
     * from the activity, so both must be set before it binds.
     */
    private IconAdapter mIconItemAdapter;

    private GroupInfo mGroup;
    /**
     * Key into AppState.groups and, as a string, the id passed to every group DAO call and to
     * GroupEditDevActivity.
     */
    private int mMeshAddress;
    /**
     * Icon images indexed by icon number: grid position n shows bitmaps.get(n) and, once
     * confirmed, is stored as icon n and loaded from the asset n + ".png".
     */
    private List<Bitmap> bitmaps;
    private DeviceAdapter mDeviceAdapter;
    private List<Integer> mKeyList;
    private int mCurrentIconIndex;

    private ImageView mAddIcon;
    private ImageView mDelIcon;
    private TextView mTvGroupName;
    private TextView mTvBindKeyNum;
    private ImageView mIvGroupIcon;
    private RecyclerView mRlCurrentDev;
    private RelativeLayout mRlayoutBack;
    private LinearLayout mLlayoutIconChoose;
    private LinearLayout mLlayoutGroupName;
    private LinearLayout mLlayoutKeyBind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        // Runs first because it may kill the process, in which case nothing below needs to be set
        // up.
        restart();
        /*** 设置状态栏颜色 */
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // initData must come before initViews and addListener, which read mGroup, mKeyList and the
        // adapters it creates; findViews must come before both.
        initData();
        findViews();
        initViews();
        addListener();
    }

    private void initData() {
        // With no extra the address falls back to 0xffff, and the lookup below then depends on
        // whether groups holds that key.
        mMeshAddress = getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
        // Loaded once here; the icon grid's item count is this list's size.
        bitmaps = BitmapLoader.loadGroupIcons();
        // The shared caches are rebuilt only when absent, so an existing map is kept as is.
        if (AppState.groups == null) {
            AppState.getInstance().resetGroupCache();
        }
        if (AppState.devices == null) {
            AppState.getInstance().resetDeviceCache();
        }
        // mGroup is the object held in the map, so field changes made here are seen by any other
        // code reading AppState.groups.
        mGroup = AppState.groups.get(mMeshAddress);
        // mKeyList is the same list object as mGroup.keyGroups, so the key toggles below change the
        // group's list directly.
        mKeyList = mGroup.keyGroups;
        // mCurrentIconIndex is the working selection for the icon dialog. It reaches mGroup.icon only
        // when the dialog is confirmed.
        mCurrentIconIndex = mGroup.icon;
        mIconItemAdapter = new IconAdapter(this);
        mDeviceAdapter = new DeviceAdapter(this);
    }

    private void findViews() {
        mTvGroupName = findViewById(R.id.tv_manager_group_name);
        mTvBindKeyNum = findViewById(R.id.tv_manager_bind_num);
        mIvGroupIcon = findViewById(R.id.iv_manager_group_icon);
        mDelIcon = findViewById(R.id.iv_manager_del_icon);
        mAddIcon = findViewById(R.id.iv_manager_add_icon);
        mRlCurrentDev = findViewById(R.id.rl_manager_current_device);
        mRlayoutBack = findViewById(R.id.ll_back_view);
        mLlayoutIconChoose = findViewById(R.id.llayout_icon_choose);
        mLlayoutGroupName = findViewById(R.id.llayout_group_name);
        mLlayoutKeyBind = findViewById(R.id.llayout_bind_key);
    }

    private void initViews() {
        // The title comes from the DAO row for this address, not from mGroup.name; changeGroupName
        // writes both.
        mTvGroupName.setText(AppState.getGroupDao().queryName(Integer.toString(mMeshAddress)));
        // Four devices per row; the adapter reads mGroup.members each time it binds.
        mRlCurrentDev.setLayoutManager(new GridLayoutManager(this, 4));
        // #00FFFFFF has alpha 0, so the divider spacing is drawn transparent.
        mRlCurrentDev.addItemDecoration(new DividerDecoration(this, 8, Color.parseColor("#00FFFFFF")));
        mRlCurrentDev.setAdapter(mDeviceAdapter);
        // Icon index 3, for example, loads the asset "3.png".
        mIvGroupIcon.setImageBitmap(BitmapLoader.loadAsset(this, mGroup.icon + ".png"));
        refreshBindListText();
    }

    private void addListener() {
        mLlayoutGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popNameEditDialog();
            }
        });

        mLlayoutIconChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popIconChooseDialog();
            }
        });

        mLlayoutKeyBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popKeyBindDialog();
            }
        });

        // Both icons open the same editing screen with this group's address, and the intent
        // carries no hint of which icon was tapped.
        mAddIcon.setOnClickListener(mDeviceManagerOnClickListener);
        mDelIcon.setOnClickListener(mDeviceManagerOnClickListener);

        mRlayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void popIconChooseDialog() {
        // Snapshot of the selection when the dialog opens; Cancel puts it back, because taps in
        // the grid change mCurrentIconIndex immediately.
        int dialogIconIndex = mCurrentIconIndex;
        AlertDialog mDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_choose_group_icon);
            // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets views inside the dialog
            // take focus and receive the soft keyboard.
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // The same mIconItemAdapter is attached each time, so the highlighted cell follows
            // mCurrentIconIndex.
            RecyclerView group_item = window.findViewById(R.id.rl_choose_group_item);
            group_item.setLayoutManager(new GridLayoutManager(this, 4));
            group_item.addItemDecoration(new DividerDecoration(this, (int) AlarmUtils.dpToPx(1.0), Color.parseColor("#00FFFFFF")));
            group_item.setAdapter(mIconItemAdapter);
            Button btn_confirm = window.findViewById(R.id.btn_confirm);
            Button btn_cancel = window.findViewById(R.id.btn_cancel);
            // Confirm saves whichever index was tapped last; Cancel restores the snapshot taken
            // above.
            btn_confirm.setOnClickListener(v -> changeGroupIcon(mDialog, v));
            btn_cancel.setOnClickListener(v -> restoreIconIndex(dialogIconIndex, mDialog, v));
        }
    }

    private void changeGroupIcon(AlertDialog dialog, View view) {
        // Updates the header image, then the shared GroupInfo, then the DAO row; the updateIcon
        // result only decides whether a log line is written.
        mIvGroupIcon.setImageBitmap(BitmapLoader.loadAsset(this, mCurrentIconIndex + ".png"));
        mGroup.icon = mCurrentIconIndex;
        int result = AppState.getGroupDao().updateIcon(String.valueOf(mGroup.meshAddress), String.valueOf(mCurrentIconIndex));
        if (result > 0) {
            Log.i("GroupManagerActivity", "ChangeGroupIconSuccess");
        }
        dialog.dismiss();
    }

    private void restoreIconIndex(int dialogIconIndex, AlertDialog dialog, View view) {
        // Undoes the grid taps made while this dialog was open, then closes it without touching
        // mGroup or the DAO.
        mCurrentIconIndex = dialogIconIndex;
        dialog.dismiss();
    }

    private View.OnClickListener mDeviceManagerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            intent = new Intent(GroupManagerActivity.this, GroupEditDevActivity.class);
            intent.putExtra("mCurrMeshAddress", mMeshAddress);
            startActivity(intent);
        }
    };

    /**
     * Each key image toggles one key code: 0x8001 to 0x8004 for keys 1 to 4. If the code is
     * already in the list, it is removed, removeFromGroup is sent, the list is saved and the handler returns
     * early. Otherwise the code is appended, addToGroup is sent, and the list is saved after the switch.
     */
    private View.OnClickListener mKeyBindOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because this listener is attached only to the four key ImageViews in
            // popKeyBindDialog.
            ImageView iv = (ImageView) v;
            // An id other than the four keys skips the switch and still refreshes the label and
            // saves the unchanged list.
            switch (v.getId()) {
                case R.id.iv_key1:
                    // Removes the first match only; adds happen only when no match is found, so a
                    // list that starts without duplicates holds each code at most once.
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 0x8001) {
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_1_icon_nor);
                            CommandSender.removeFromGroup(mMeshAddress, 0x8001);
                            // On the removal path the list is saved through bindKeyRefreshList,
                            // which rebuilds the label only when updateKeys reports a changed row.
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(0x8001);
                    iv.setImageResource(R.drawable.key_1_icon_sel);
                    // The command goes out before the list is saved below, and nothing here checks
                    // the save.
                    CommandSender.addToGroup(mMeshAddress, 0x8001);
                    break;
                case R.id.iv_key2:
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 0x8002) {
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_2_icon_nor);
                            CommandSender.removeFromGroup(mMeshAddress, 0x8002);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(0x8002);
                    iv.setImageResource(R.drawable.key_2_icon_sel);
                    CommandSender.addToGroup(mMeshAddress, 0x8002);
                    break;
                case R.id.iv_key3:
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 0x8003) {
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_3_icon_nor);
                            CommandSender.removeFromGroup(mMeshAddress, 0x8003);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(0x8003);
                    iv.setImageResource(R.drawable.key_3_icon_sel);
                    CommandSender.addToGroup(mMeshAddress, 0x8003);
                    break;
                case R.id.iv_key4:
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 0x8004) {
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_4_icon_nor);
                            CommandSender.removeFromGroup(mMeshAddress, 0x8004);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(0x8004);
                    iv.setImageResource(R.drawable.key_4_icon_sel);
                    CommandSender.addToGroup(mMeshAddress, 0x8004);
                    break;
            }
            // Reached on the add path or an unknown id; the label is rebuilt before the save, and
            // the updateKeys result is not checked here.
            refreshBindListText();
            // Stores the whole list, serialized by JsonUtils, in the row keyed by the address
            // string.
            AppState.getGroupDao().updateKeys(JsonUtils.toJson(mKeyList).toString(), String.valueOf(mMeshAddress));
        }
    };

    private void bindKeyRefreshList() {
        // The result is the count the DAO reports; on 0 the label is not rebuilt.
        int result = AppState.getGroupDao().updateKeys(JsonUtils.toJson(mKeyList).toString(), String.valueOf(mMeshAddress));
        if (result > 0) {
            refreshBindListText();
            Log.i("GroupManagerActivity", "BindGroupKey");
        }
    }

    private void popKeyBindDialog() {
        AlertDialog mDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_bind_controller);
            // Same focus flags as the icon dialog, so the key images and buttons can take focus.
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            ImageView btnKey1 = window.findViewById(R.id.iv_key1);
            ImageView btnKey2 = window.findViewById(R.id.iv_key2);
            ImageView btnKey3 = window.findViewById(R.id.iv_key3);
            ImageView btnKey4 = window.findViewById(R.id.iv_key4);
            // mGroup.keyGroups is the same list as mKeyList, so the initial highlights match what
            // the toggles edit; codes other than the four keys are ignored.
            if (mGroup.keyGroups != null) {
                for (int i = 0; i < mGroup.keyGroups.size(); i++) {
                    switch (mGroup.keyGroups.get(i)) {
                        case 0x8001:
                            btnKey1.setImageResource(R.drawable.key_1_icon_sel);
                            break;
                        case 0x8002:
                            btnKey2.setImageResource(R.drawable.key_2_icon_sel);
                            break;
                        case 0x8003:
                            btnKey3.setImageResource(R.drawable.key_3_icon_sel);
                            break;
                        case 0x8004:
                            btnKey4.setImageResource(R.drawable.key_4_icon_sel);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Each tap takes effect at once: it edits the list, sends a command and saves, so
            // Confirm and Cancel below both only close the dialog.
            btnKey1.setOnClickListener(mKeyBindOnClickListener);
            btnKey2.setOnClickListener(mKeyBindOnClickListener);
            btnKey3.setOnClickListener(mKeyBindOnClickListener);
            btnKey4.setOnClickListener(mKeyBindOnClickListener);
            Button btn_confirm = window.findViewById(R.id.btn_confirm);
            Button btn_cancel = window.findViewById(R.id.btn_cancel);

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    private void popNameEditDialog() {
        AlertDialog mDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_group_name);
            // Same focus flags as the other dialogs, here so the name field can take the soft
            // keyboard.
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final EditText edt_name = window.findViewById(R.id.edt_change_group_name_input);
            // The current name is only a hint, so the field starts empty and the user has to type
            // a complete new name.
            edt_name.setHint(mGroup.name);
            edt_name.setFocusable(true);
            edt_name.setFocusableInTouchMode(true);
            // Runs 100 ms later on AppState.mainHandler, after show() has returned, to focus the
            // field and toggle the soft keyboard.
            AppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edt_name.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);

            Button btn_confirm = window.findViewById(R.id.btn_confirm);
            Button btn_cancel = window.findViewById(R.id.btn_cancel);

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order, and the first one that fails shows its toast and
                    // keeps the dialog open; only a name passing all of them reaches
                    // changeGroupName.
                    String name = edt_name.getText().toString().trim();
                    // Rejects names containing any of four fixed reserved phrases.
                    if (name.contains("\u5168\u90e8\u8bbe\u5907") || name.contains("\u6240\u6709\u8bbe\u5907") | name.contains("\u5168\u90e8\u706f") | name.contains("\u6240\u6709\u706f")) {
                        showToast(getString(R.string.all_device_name_reminder));
                    } else if (TextUtils.isEmpty(name)) {
                        showToast(getString(R.string.name_can_not_null));
                    } else if (name.getBytes().length > 16) {
                        showToast(getString(R.string.name_too_long));
                    } else if (AppState.getDeviceDao().hasName(name) || AppState.getGroupDao().containsName(name)) {
                        showToast(getString(R.string.name_exist));
                    } else {
                        changeGroupName(name, mDialog);
                    }
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });


        }
    }

    private void changeGroupName(String name, AlertDialog dialog) {
        // Same three-way update as the icon change; the updateName result is ignored and the
        // dialog closes either way.
        mTvGroupName.setText(name);
        mGroup.name = name;
        AppState.getGroupDao().updateName(mGroup.name, Integer.toString(mMeshAddress));
        dialog.dismiss();
    }

    private void refreshBindListText() {
        // Example: [0x8001, 0x8003] builds "k1 k3 ", and the trailing space is cut to give "k1
        // k3".
        StringBuilder keysText = new StringBuilder();
        for (Integer key : mKeyList) {
            switch (key) {
                case 0x8001:
                    keysText.append("k1 ");
                    break;
                case 0x8002:
                    keysText.append("k2 ");
                    break;
                case 0x8003:
                    keysText.append("k3 ");
                    break;
                case 0x8004:
                    keysText.append("k4 ");
                    break;
            }
        }
        if (keysText.length() > 0) {
            keysText = keysText.replace(keysText.length() - 1, keysText.length(), "");
        }
        // The branch is chosen by list size, not by the text, so a list holding only codes outside
        // 0x8001 to 0x8004 shows an empty label.
        if (mKeyList.size() > 0) {
            mTvBindKeyNum.setText(keysText.toString());
        } else {
            mTvBindKeyNum.setText(getResources().getString(R.string.not_bind));
        }
    }

    @Override
    public void onRestart() {
        // Rebinds the member grid from mGroup.members when the user comes back, for example from
        // the GroupEditDevActivity opened by the add or delete icon.
        super.onRestart();
        if (mDeviceAdapter != null) {
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class DeviceAdapter extends RecyclerView.Adapter {

        public Context mContext;

        public DeviceAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_device_edit_item, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DeviceViewHolder commonHolder = (DeviceViewHolder) holder;
            // Rows follow the order of mGroup.members. Each address must be present in AppState.devices,
            // otherwise the calls below throw.
            int address = mGroup.members.valueAt(position);
            MeshDeviceInfo deviceInfo = AppState.devices.get(address);
            // Called on every bind, before iconRes and name are read.
            deviceInfo.refresh();
            commonHolder.mIconView.setImageResource(deviceInfo.iconRes);
            commonHolder.mNameView.setText(deviceInfo.name);
        }

        @Override
        public int getItemCount() {
            // Returns zero rows when the group or its member collection is null, so the grid stays
            // empty and onBindViewHolder is never called.
            return (mGroup == null || mGroup.members == null) ? 0 : mGroup.members.size();
        }

        public class DeviceViewHolder extends RecyclerView.ViewHolder {

            public ImageView mIconView;
            public TextView mNameView;

            public DeviceViewHolder(View view) {
                super(view);
                mIconView = view.findViewById(R.id.iv_device_edit_icon);
                mNameView = view.findViewById(R.id.tv_device_edit_name);
            }

        }

    }

    public class IconAdapter extends RecyclerView.Adapter {

        public Context mContext;

        public IconAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_group_icon_item, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IconViewHolder commonHolder = (IconViewHolder) holder;
            // Each bind resets the background first, because a recycled holder may still carry the
            // darker highlight from another position.
            commonHolder.mIconView.setBackgroundColor(Color.parseColor("#EAEAEA"));
            if (position == mCurrentIconIndex) {
                commonHolder.mIconView.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }
            commonHolder.mIconView.setImageBitmap(bitmaps.get(position));
            // A new click listener is set on every bind and captures the position of that bind.
            commonHolder.mIconView.setOnClickListener((v) -> {
                selectIcon(position, v);
            });
        }

        private void selectIcon(int position, View view) {
            // Rebinding every item moves the highlight from the old position to the new one;
            // nothing is saved until Confirm.
            mCurrentIconIndex = position;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One cell per loaded bitmap.
            return bitmaps.size();
        }

        public class IconViewHolder extends RecyclerView.ViewHolder {

            public ImageView mIconView;

            public IconViewHolder(View view) {
                super(view);
                mIconView = view.findViewById(R.id.iv_group_icon_item);
            }
        }
    }

    private void restart() {
        // When getSelectedTab() returns -1, the launcher is started in a new task and the current process is
        // killed.
        if (AppState.getInstance().getSelectedTab() == -1) {
            // The intent is started from the application context, which has no task of its own, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            Intent intent = new Intent(TelinkApplication.getInstance(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TelinkApplication.getInstance().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
