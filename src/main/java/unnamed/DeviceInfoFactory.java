package unnamed;

import com.telink.bluetooth.light.NotificationInfo;

/**
 * Reads a lamp's GET_DEVICE_TYPE reply: params[1..2] the type, params[4..9] its MAC. The type and MAC go into
 * the lamp's entry of AppState.devices and its stored row.
 */
public class DeviceInfoFactory {

    /**
     * params must hold at least ten bytes, or the reads below throw
     * ArrayIndexOutOfBoundsException.
     */
    public static MeshDeviceInfo create(NotificationInfo info) {
        MeshDeviceInfo device = AppState.devices.get(info.src);
        // A report from an address that is not in AppState.devices is ignored, and nothing is
        // stored.
        if (device == null) {
            return null;
        }
        // High byte first. The 0xFF masks stop sign extension, so bytes 0x12 and 0x80 give 0x1280.
        device.deviceType = (info.params[1] & 0xFF) << 8 | (info.params[2] & 0xFF);
        StringBuilder mac = new StringBuilder();
        for (int i = 4; i < 10; i++) {
            // Each byte becomes one character as it is, so the address is six raw characters, not
            // hex text.
            mac.append((char) info.params[i]);
        }
        device.macAddress = mac.toString();
        device.refresh();
        // Stored rows are keyed by the mesh address in decimal.
        String id = String.valueOf(info.src);
        AppState.getDeviceDao().updateTypeAndName(String.valueOf(device.deviceType), device.name, id);
        AppState.getDeviceDao().updateMacAddress(device.macAddress, id);
        return device;
    }
}
