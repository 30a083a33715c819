package unnamed;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

/**
 * The lamp the service talks through changed its status (connecting, logged in, logged out, OTA progress...).
 */
public class DeviceStatusEvent extends Event<String> {

    /**
     * Listeners match events by this type string, so changing it breaks matching with code that
     * compares against the same text.
     */
    public static final String STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";

    private final DeviceInfo args;

    public DeviceStatusEvent(Object sender, String type, DeviceInfo args) {
        super(sender, type);
        this.args = args;
    }

    public DeviceInfo getArgs() {
        return args;
    }
}
