/*
 * Reads the group's mesh address from the intent, looks the group up in AppState.groups, and shows
 * two four-column grids. Both grids use DeviceMarkAdapter over lists that loadDevices splits by
 * membership. toggleMember sends the add or remove command and updates the group's members map. It
 * then stores the full member address list as JSON under the group address and reloads both grids.
 * mGroup.members is the shared state that both loadDevices and toggleMember read.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.TelinkApplication;
import com.telink.bluetooth.powersilicon.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppState;
import unnamed.CommandSender;
import unnamed.MeshDeviceInfo;
import unnamed.GroupInfo;
import unnamed.JsonUtils;
import unnamed.StatusBarUtil;

/**
 * Edits the member lamps of one group: a tap on a member takes it out of the group, a tap on
 * another lamp puts it in. Each change is sent to the lamp and saved; the group's member array is
 * changed in place, so GroupManagerActivity shows it on return.
 */
public class GroupEditDevActivity extends BaseActivity {

    /**
     * Falls back to 0xffff when the intent carries no address.
     */
    private int mMeshAddress;
    private GroupInfo mGroup;
    /**
     * The adapters hold these lists by reference; loadDevices refills them in place, so
     * notifyDataSetChanged picks up the new contents.
     */
    private final List<MeshDeviceInfo> mCurrentDevices = new ArrayList<>();
    private final List<MeshDeviceInfo> mOtherDevices = new ArrayList<>();
    private DeviceMarkAdapter mCurrentAdapter;
    private DeviceMarkAdapter mOtherAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit_dev);
        // Runs before AppState is read; when the state was lost, the process ends here.
        restart();
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        mMeshAddress = getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
        mGroup = AppState.groups.get(mMeshAddress);
        mCurrentAdapter = new DeviceMarkAdapter(mCurrentDevices);
        mOtherAdapter = new DeviceMarkAdapter(mOtherDevices);
        RecyclerView current = findViewById(R.id.rl_edit_current_device);
        current.setLayoutManager(new GridLayoutManager(this, 4));
        current.setAdapter(mCurrentAdapter);
        RecyclerView other = findViewById(R.id.rl_edit_device_not_added);
        other.setLayoutManager(new GridLayoutManager(this, 4));
        other.setAdapter(mOtherAdapter);
        findViewById(R.id.ll_back_view).setOnClickListener(v -> finish());
        // Called after both adapters are attached, so the notify calls reach the grids.
        loadDevices();
    }

    private void loadDevices() {
        mCurrentDevices.clear();
        mOtherDevices.clear();
        for (int i = 0; i < AppState.devices.size(); i++) {
            MeshDeviceInfo device = AppState.devices.valueAt(i);
            // Each known device lands in exactly one grid, decided by whether its address is a key
            // in members.
            if (mGroup.members.indexOfKey(device.meshAddress) >= 0) {
                mCurrentDevices.add(device);
            } else {
                mOtherDevices.add(device);
            }
        }
        mCurrentAdapter.notifyDataSetChanged();
        mOtherAdapter.notifyDataSetChanged();
    }

    private void toggleMember(MeshDeviceInfo device) {
        int address = device.meshAddress;
        // Membership is decided by key, and the command goes out before the local map changes.
        if (mGroup.members.indexOfKey(address) >= 0) {
            CommandSender.removeFromGroup(address, mMeshAddress);
            mGroup.members.remove(address);
        } else {
            CommandSender.addToGroup(address, mMeshAddress);
            // Key and value are both the device address, so valueAt below yields addresses.
            mGroup.members.put(address, address);
        }
        // The whole membership is stored, not the change. For example, members 3 and 5 plus a
        // tapped lamp 7 store [3,5,7].
        List<Integer> addresses = new ArrayList<>();
        for (int i = 0; i < mGroup.members.size(); i++) {
            addresses.add(mGroup.members.valueAt(i));
        }
        // The group address is passed as a string key.
        AppState.getGroupDao().updateDevices(JsonUtils.toJson(addresses).toString(), String.valueOf(mMeshAddress));
        // Reloading moves the tapped device into the other grid.
        loadDevices();
    }

    private class DeviceMarkAdapter extends RecyclerView.Adapter<DeviceMarkAdapter.MarkViewHolder> {

        private final List<MeshDeviceInfo> devices;

        DeviceMarkAdapter(List<MeshDeviceInfo> devices) {
            this.devices = devices;
        }

        @Override
        public MarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_mark_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MarkViewHolder holder, int position) {
            MeshDeviceInfo device = devices.get(position);
            // refresh() is called on each bind, before iconRes and name are read.
            device.refresh();
            holder.icon.setImageResource(device.iconRes);
            holder.name.setText(device.name);
            // The click captures the device rather than the position, so it stays correct after
            // the lists are refilled.
            holder.itemView.setOnClickListener(v -> toggleMember(device));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        class MarkViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;

            MarkViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.iv_device_mark_img);
                name = view.findViewById(R.id.tv_device_mark_name);
            }
        }
    }

    private void restart() {
        if (AppState.getInstance().getSelectedTab() == -1) {
            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. The process is
            // killed right after, so the rest of onCreate does not matter.
            Intent intent = new Intent(TelinkApplication.getInstance(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TelinkApplication.getInstance().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
