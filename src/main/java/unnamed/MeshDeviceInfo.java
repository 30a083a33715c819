package unnamed;

import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.powersilicon.R;

/**
 * One lamp of the current network as the lists, the stores and the control screens share it.
 */
public class MeshDeviceInfo {

    public int meshAddress;
    public String name;
    /** 0xA0FF until the lamp reports its real type; the high byte is the product family. */
    public int deviceType;
    public ConnectionStatus connectionStatus = ConnectionStatus.OFFLINE;
    public int brightness;
    public int color;
    public int temperature;
    public int extra;
    public boolean online;
    public String firmware;
    public String macAddress;
    /** The stored control parameters (JSON of r, g, b, w, c, cp). */
    public String customData;
    public int iconRes;
    public SparseArray<AlarmInfo> alarms;
    public DayNightBean dayNight;

    /**
     * Works the icon out from the type and the connection status; called after either changes.
     */
    public void refresh() {
        // The high byte picks the family. For example, 0xA3xx gives 0xA3 (ceiling), and the 0xA0FF
        // default gives 0xA0, which falls to the bulb icon.
        int family = deviceType >> 8;
        // Only ON shows a lit icon. OFF and OFFLINE both get the off icon.
        boolean on = connectionStatus == ConnectionStatus.ON;
        if (family == 0xA3) {
            iconRes = on ? R.drawable.icon_device_ceiling_light_on : R.drawable.icon_device_ceiling_light_off;
        } else if (family == 0xA1 || family == 0xA2) {
            iconRes = on ? R.drawable.icon_device_table_lamp_on : R.drawable.icon_device_table_lamp_off;
        } else {
            iconRes = on ? R.drawable.icon_device_a_bulb_light_on : R.drawable.icon_device_a_bulb_light_off;
        }
    }
}
