/*
 * Pairs one of the two type strings below with a DeviceInfo that getArgs returns unchanged;
 * listeners tell the two cases apart by type.
 */
package unnamed;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

/**
 * A scan found a lamp, or ended.
 */
public class LeScanEvent extends Event<String> {

    public static final String LE_SCAN = "com.telink.bluetooth.light.EVENT_LE_SCAN";
    public static final String LE_SCAN_TIMEOUT = "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT";

    private final DeviceInfo args;

    public LeScanEvent(Object sender, String type, DeviceInfo args) {
        super(sender, type);
        this.args = args;
    }

    public DeviceInfo getArgs() {
        return args;
    }
}
