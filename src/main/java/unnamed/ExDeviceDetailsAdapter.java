/*
 * Shows device rows as a local-only list. A tap flips a device's on/off state and icon in memory
 * and redraws the list without sending anything, and a long press opens the device's
 * ContentActivity page. setDevices fills the list from a SparseArray, onBindViewHolder wires the
 * gestures, and getDeviceIconRes picks the icon for the new state. The settings gesture only shows
 * a login prompt.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.views.CustomClickImageView;

import java.util.ArrayList;
import java.util.List;

public class ExDeviceDetailsAdapter extends RecyclerView.Adapter {

    public List<MeshDeviceInfo> devices;

    public Activity activity;

    public ExDeviceDetailsAdapter(Activity context) {
        activity = context;
        devices = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Returns 0 for both a null list and an empty one.
        return devices == null || devices.size() == 0 ?
                0 : devices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
        MeshDeviceInfo deviceInfo = devices.get(position);
        if (deviceInfo == null) return;
        int meshAddress = deviceInfo.meshAddress;
        ConnectionStatus connectionStatus = deviceInfo.connectionStatus;
        int brightness = deviceInfo.brightness;
        int extra = deviceInfo.extra;

        viewHolder.iconView.setImageResource(deviceInfo.iconRes);

        // A long press on the row area and a long press on the icon do the same thing. Unless the
        // bound status is OFFLINE, they open ContentActivity at page 0 with the address and
        // brightness. Returning true consumes the event.
        viewHolder.clickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (connectionStatus == ConnectionStatus.OFFLINE) {
                    AlarmUtils.showToast(R.string.offline_reminder);
                } else {
                    Intent intent = new Intent(activity, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress",meshAddress);
                    intent.putExtra("page_type",0);
                    intent.putExtra("brightness",brightness);
                    activity.startActivity(intent);
                }
                return true;
            }
        });

        viewHolder.iconView.setOnPressEventListener(new CustomClickImageView.OnPressEventListener() {
            @Override
            public void onSettingsClick() {
                //user cannot operate device without logging in. The app will pop up a warning prompt.
                AlarmUtils.showToast(activity.getString(R.string.login_remind));
            }

            @Override
            public void onClick() {
                AlarmUtils.animateClick(viewHolder.iconView);
                if (connectionStatus == ConnectionStatus.OFFLINE) {
                    AlarmUtils.showToast(R.string.offline_reminder);
                } else {
                    // The status captured at bind time decides the flip. notifyDataSetChanged
                    // rebinds every row, so the next tap reads the new status. For example, an ON
                    // row with meshAddress -2 becomes OFF and gets the ceiling-light off icon.
                    if (connectionStatus == ConnectionStatus.ON) {
                        deviceInfo.connectionStatus = ConnectionStatus.OFF;
                        deviceInfo.iconRes = getDeviceIconRes(deviceInfo);
                    } else if (connectionStatus == ConnectionStatus.OFF) {
                        deviceInfo.connectionStatus = ConnectionStatus.ON;
                        deviceInfo.iconRes = getDeviceIconRes(deviceInfo);
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onLongPress() {
                if (connectionStatus == ConnectionStatus.OFFLINE) {
                    AlarmUtils.showToast(R.string.offline_reminder);
                } else {
                    Intent intent = new Intent(activity, ContentActivity.class);
                    intent.putExtra("mCurrMeshAddress",meshAddress);
                    intent.putExtra("page_type",0);
                    intent.putExtra("brightness",brightness);
                    activity.startActivity(intent);
                }
            }
        });

        viewHolder.nameView.setText(deviceInfo.name);
    }

    public void setDevices(SparseArray<MeshDeviceInfo> devices) {
        // A null argument leaves the current rows in place. Null entries are skipped, and the rest
        // keep the SparseArray's ascending key order.
        if (devices == null) return;
        this.devices.clear();
        MeshDeviceInfo deviceInfo;
        for (int i = 0; i < devices.size(); i++){
             deviceInfo = devices.valueAt(i);
            if(deviceInfo!=null){
                this.devices.add(deviceInfo);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Chooses the icon from the status and meshAddress. Only addresses -1, -2 and -3 in the ON or
     * OFF state have icons; any other address, or the OFFLINE state, returns 0.
     */
    public final int getDeviceIconRes(MeshDeviceInfo device) {
        int res = 0;

        switch (device.connectionStatus) {

            case ON:
                switch (device.meshAddress) {
                    case -1:
                        res = R.drawable.icon_device_a_bulb_light_on;
                        break;
                    case -2:
                        res = R.drawable.icon_device_ceiling_light_on;
                        break;
                    case -3:
                        res = R.drawable.icon_device_table_lamp_on;
                        break;
                    default:
                        break;

                }

                break;

            case OFF:
                switch (device.meshAddress) {
                    case -1:
                        res = R.drawable.icon_device_a_bulb_light_off;
                        break;
                    case -2:
                        res = R.drawable.icon_device_ceiling_light_off;
                        break;
                    case -3:
                        res = R.drawable.icon_device_table_lamp_off;
                        break;
                    default:
                        break;

                }
                break;

            default:
                break;

        }
        return res;
    }

}
