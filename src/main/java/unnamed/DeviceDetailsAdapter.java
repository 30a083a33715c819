/*
 * Shows mesh devices as icon rows and turns icon gestures into mesh commands or screen changes.
 * setDevices replaces the whole list from a SparseArray, and applyChange updates single rows with
 * add, change and remove notifications, keeping rows sorted by meshAddress on add.
 * onBindViewHolder captures each device's status, address, brightness and type when the row is
 * bound. A tap toggles power, a long press makes the device identify itself for 300 ms, and the
 * settings gesture opens a detail screen chosen by device type.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.meshlamp.views.CustomClickImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceDetailsAdapter extends RecyclerView.Adapter {

    private Activity activity;

    private List<MeshDeviceInfo> items;

    public DeviceDetailsAdapter(Activity act) {
        this.activity = act;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Returns 0 for both a null list and an empty one.
        if (items == null || items.size() == 0) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
        final MeshDeviceInfo deviceInfo = items.get(position);
        if (deviceInfo == null) {
            return;
        }
        // These values are captured when the row is bound, and the handlers below act on them
        // until the row is rebound. A status change therefore reaches these handlers only after a
        // notify call, such as one from applyChange.
        final ConnectionStatus status = deviceInfo.connectionStatus;
        final int address = deviceInfo.meshAddress;
        final int brightness = deviceInfo.brightness;
        final int deviceType = deviceInfo.deviceType;

        viewHolder.iconView.setImageResource(deviceInfo.iconRes);
        viewHolder.iconView.setOnPressEventListener(new CustomClickImageView.OnPressEventListener() {
            @Override
            public void onClick() {
                AlarmUtils.animateClick(viewHolder.iconView);
                // A tap sends the opposite of the bound state: ON sends off, OFF sends on, and
                // OFFLINE only shows a reminder. The adapter changes no local state here.
                if (status == ConnectionStatus.OFFLINE) {
                    AlarmUtils.showToast(R.string.offline_reminder);
                } else if (status == ConnectionStatus.ON) {
                    CommandSender.setOnOff(address, false);
                } else if (status == ConnectionStatus.OFF) {
                    CommandSender.setOnOff(address, true);
                }
            }

            @Override
            public void onLongPress() {
                if (status == ConnectionStatus.OFFLINE) {
                    AlarmUtils.showToast(R.string.offline_reminder);
                } else {
                    // Identify starts now, and a stop is scheduled on the Scheduler 300 ms later.
                    CommandSender.startIdentify(address);
                    Scheduler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommandSender.stopIdentify(address);
                        }
                    }, 300);
                }
            }

            @Override
            public void onSettingsClick() {
                // The high byte of the device type selects the detail page
                if (deviceType >> 8 == 0xa8) {
                    Intent intent = new Intent(activity, ThirdContentActivity.class);
                    intent.putExtra("page_type", 6);
                    intent.putExtra("mCurrMeshAddress", address);
                    intent.putExtra("connect_status", status.getValue());
                    intent.putExtra("is_switch", false);
                    activity.startActivity(intent);
                } else if (deviceType >> 8 == 0xa7) {
                    Intent intent = new Intent(activity, ThirdContentActivity.class);
                    intent.putExtra("page_type", 6);
                    intent.putExtra("mCurrMeshAddress", address);
                    intent.putExtra("connect_status", status.getValue());
                    intent.putExtra("is_switch", true);
                    activity.startActivity(intent);
                } else if (deviceType == 0xC100) {
                    if (PreferenceStore.getAccount().equals("MeshLamp")) {
                        AlarmUtils.showToast(AppState.application.getString(R.string.login_reminder));
                    } else if (!TelinkLightService.Instance().isLogin() || deviceInfo.connectionStatus == ConnectionStatus.OFFLINE) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                    } else {
                        Intent intent = new Intent(activity, ThirdContentActivity.class);
                        intent.putExtra("page_type", 4);
                        intent.putExtra("mCurrMeshAddress", address);
                        activity.startActivity(intent);
                    }
                } else {
                    // All other types open ContentActivity with the bound brightness, unless the
                    // device is offline.
                    if (status == ConnectionStatus.OFFLINE) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        return;
                    }
                    Intent intent = new Intent(activity, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress", address);
                    intent.putExtra("page_type", 0);
                    intent.putExtra("brightness", brightness);
                    activity.startActivity(intent);
                }

            }
        });
        viewHolder.nameView.setText(deviceInfo.name);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_details_item, parent, false));
    }

    public void setDevices(SparseArray<MeshDeviceInfo> items) {
        // A null argument leaves the current rows in place. Null values are skipped, and the rest
        // keep the SparseArray's ascending key order.
        if (items == null) return;
        this.items.clear();
        for (int i = 0; i < items.size(); i++) {
            MeshDeviceInfo device = items.valueAt(i);
            if (device != null) {
                this.items.add(device);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * @param state 1: added, 2: changed, 3: removed
     */
    public void applyChange(MeshDeviceInfo deviceInfo, int state) {
        if (items != null) {
            int position;
            switch (state) {
                case 1:
                    items.add(deviceInfo);
                    // Rows are kept in ascending meshAddress order, so the insert position is found
                    // only after sorting. For meshAddress 3 added to 1, 5, indexOf gives 1.
                    Collections.sort(items, new Comparator<MeshDeviceInfo>() {
                        @Override
                        public int compare(MeshDeviceInfo o1, MeshDeviceInfo o2) {
                            return (o1.meshAddress - o2.meshAddress);
                        }
                    });
                    position = items.indexOf(deviceInfo);
                    notifyItemInserted(position);
                    break;
                case 2:
                    // A change or removal finds its row with indexOf, so it depends on
                    // MeshDeviceInfo equality. A removal reads the position before deleting, so
                    // the index it notifies is the old one.
                    position = items.indexOf(deviceInfo);
                    notifyItemChanged(position);
                    break;
                case 3:
                    position = items.indexOf(deviceInfo);
                    items.remove(deviceInfo);
                    notifyItemRemoved(position);
                    break;
            }
        }
    }
}
