package unnamed;

import com.telink.bluetooth.light.ConnectionStatus;

/**
 * The online status lamps report.
 */
public class DeviceStatus {

    /** One lamp's entry of an online status report; status 0 means offline. */
    public static class StatusItem {
        /**
         * A plain holder with public fields; the code that parses a status report fills them.
         */
        public int meshAddress;
        public int status;
        public int brightness;
        public int colorTemperature;
        public ConnectionStatus connectionStatus;
    }
}
