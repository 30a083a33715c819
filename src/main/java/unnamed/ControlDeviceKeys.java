/*
 * Holds the "is_control_device" key string in one public static field.
 */
package unnamed;

public class ControlDeviceKeys {

    public static String controlDeviceKey = "is_control_device";
}
