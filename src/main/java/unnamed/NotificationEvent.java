/*
 * Wraps a NotificationInfo with one of the five type strings, by which listeners choose how to
 * read it. For ONLINE_STATUS reports, parse turns the raw params bytes into status items and
 * derives each lamp's connection status from its status and brightness bytes.
 */
package unnamed;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification from a lamp: its type, online status, firmware, groups or colour.
 */
public class NotificationEvent extends Event<String> {

    public static final String GET_DEVICE_TYPE = "com.telink.bluetooth.light.GET_DEVICE_TYPE";
    public static final String ONLINE_STATUS = "com.telink.bluetooth.light.EVENT_ONLINE_STATUS";
    public static final String GET_FIRMWARE = "com.telink.bluetooth.light.EVENT_GET_FIRMWARE";
    public static final String GET_GROUP = "com.telink.bluetooth.light.EVENT_GET_GROUP";
    public static final String GET_COLOR = "com.telink.bluetooth.light.EVENT_GET_COLOR";

    private final NotificationInfo args;

    public NotificationEvent(Object sender, String type, NotificationInfo args) {
        super(sender, type);
        this.args = args;
    }

    public NotificationInfo getArgs() {
        return args;
    }

    /**
     * The entries of an online status report: 4 bytes per lamp, [address, status, brightness, colour
     * temperature]. Status 0 is offline, brightness 0 is off.
     */
    public List<DeviceStatus.StatusItem> parse() {
        byte[] params = args.params;
        List<DeviceStatus.StatusItem> items = new ArrayList<>();
        // i + 3 < length keeps only complete 4-byte entries: 10 bytes give entries at 0 and 4, and
        // at i = 8 the check 11 < 10 fails, so the last 2 bytes are ignored.
        for (int i = 0; i + 3 < params.length; i += 4) {
            DeviceStatus.StatusItem item = new DeviceStatus.StatusItem();
            // & 0xFF reads each byte unsigned, so 0x80..0xFF give 128..255 instead of negatives;
            // one byte limits the address to 0..255.
            item.meshAddress = params[i] & 0xFF;
            item.status = params[i + 1] & 0xFF;
            item.brightness = params[i + 2] & 0xFF;
            item.colorTemperature = params[i + 3] & 0xFF;
            // Status is checked first: status 0 with brightness 50 is still OFFLINE.
            if (item.status == 0) {
                item.connectionStatus = ConnectionStatus.OFFLINE;
            } else if (item.brightness == 0) {
                item.connectionStatus = ConnectionStatus.OFF;
            } else {
                item.connectionStatus = ConnectionStatus.ON;
            }
            items.add(item);
        }
        return items;
    }
}
