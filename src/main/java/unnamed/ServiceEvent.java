package unnamed;

import com.telink.util.Event;

/**
 * The light service was bound to or lost by the application.
 */
public class ServiceEvent extends Event<String> {

    /**
     * Passed as the type argument; listeners tell connect from disconnect by these values.
     */
    public static final String SERVICE_CONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED";
    public static final String SERVICE_DISCONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED";

    public ServiceEvent(Object sender, String type) {
        super(sender, type);
    }
}
