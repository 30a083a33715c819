package unnamed;

import com.braralor.meshlamp.service.TelinkLightService;

import java.util.Calendar;

/**
 * Every command the app sends to the lamps. A lamp has an address below 0x8000, a group 0x8000..0xFFFE, and
 * 0xFFFF is every lamp. Callable from any thread.
 */
public class CommandSender {

    /** Light output: {0x09, R, G, B, ch4, ch5, brightness, effect, channel mask} or {0x0A, breath mode}. */
    public static final byte OPCODE_LIGHT = (byte) 0xE2;
    /** Alarms and timers: {0x01, id, ...} deletes, {0x02, id, ...} sets. */
    public static final byte OPCODE_ALARM = (byte) 0xE5;
    /** {1 on / 0 off} */
    public static final byte OPCODE_POWER = (byte) 0xC1;
    /** {percent} */
    public static final byte OPCODE_BRIGHTNESS = (byte) 0xC2;
    /** {1 add / 0 remove, group low byte, group high byte} */
    public static final byte OPCODE_GROUP = (byte) 0xC3;
    /** {} answered by GET_DEVICE_TYPE */
    public static final byte OPCODE_GET_TYPE = (byte) 0xC4;
    /** {} answered by EVENT_GET_FIRMWARE */
    public static final byte OPCODE_GET_FIRMWARE = (byte) 0xC5;
    /** {} answered by EVENT_GET_GROUP */
    public static final byte OPCODE_GET_GROUPS = (byte) 0xC6;
    /** {} answered by EVENT_ONLINE_STATUS */
    public static final byte OPCODE_GET_STATUS = (byte) 0xC7;
    /** {} the lamp leaves the mesh */
    public static final byte OPCODE_RESET = (byte) 0xC8;
    /** {year low, year high, month, day, hour, minute, second} */
    public static final byte OPCODE_TIME = (byte) 0xC9;
    /** {1 blink / 0 stop} */
    public static final byte OPCODE_IDENTIFY = (byte) 0xCA;

    /**
     * Every command goes through here. If the light service has no instance yet, the command is
     * dropped with no error and no retry. The params layout depends on the opcode; see the
     * constants above.
     */
    public static void sendCommand(int address, byte opcode, byte[] params) {
        TelinkLightService service = TelinkLightService.Instance();
        if (service != null) {
            service.sendCommand(opcode, address, params);
        }
    }

    /** The colour as RGB light output. */
    public static void sendColor(int address, byte opcode, ColorConversion.HsvColorBuilder color) {
        // The caller chooses the opcode; the 0x09 layout is the one OPCODE_LIGHT documents.
        // Channels 4 and 5 and brightness go out as 0, effect as 0x01 and mask as 0x07. Each
        // colour keeps only its low eight bits, so 255 is sent as 0xFF.
        sendCommand(address, opcode, new byte[]{0x09, (byte) color.getRed(), (byte) color.getGreen(),
                (byte) color.getBlue(), 0, 0, 0, 0x01, 0x07});
    }

    public static void setOnOff(int address, boolean on) {
        sendCommand(address, OPCODE_POWER, new byte[]{(byte) (on ? 1 : 0)});
    }

    public static void setBrightness(int address, int percent) {
        // Not range-checked: the cast keeps the low eight bits, so 300 is sent as 44.
        sendCommand(address, OPCODE_BRIGHTNESS, new byte[]{(byte) percent});
    }

    public static void addToGroup(int address, int group) {
        // The group goes low byte first: group 0x8001 gives {1, 0x01, 0x80}.
        sendCommand(address, OPCODE_GROUP, new byte[]{1, (byte) group, (byte) (group >> 8)});
    }

    public static void removeFromGroup(int address, int group) {
        sendCommand(address, OPCODE_GROUP, new byte[]{0, (byte) group, (byte) (group >> 8)});
    }

    /** The group's lamps leave it. */
    public static void deleteGroup(int group) {
        // The group is both the target and the group removed, so every lamp in it receives the
        // command and drops that group.
        removeFromGroup(group, group);
    }

    public static void requestDeviceType(int address) {
        sendCommand(address, OPCODE_GET_TYPE, new byte[0]);
    }

    public static void requestFirmwareVersion(int address) {
        sendCommand(address, OPCODE_GET_FIRMWARE, new byte[0]);
    }

    public static void requestGroups(int address) {
        sendCommand(address, OPCODE_GET_GROUPS, new byte[0]);
    }

    public static void requestStatus() {
        // Sent to 0xFFFF so every lamp in the mesh answers with its status.
        sendCommand(0xFFFF, OPCODE_GET_STATUS, new byte[0]);
    }

    public static void resetDevice(int address) {
        sendCommand(address, OPCODE_RESET, new byte[0]);
    }

    public static void deleteAlarm(int address, int id) {
        sendCommand(address, OPCODE_ALARM, new byte[]{0x01, (byte) id});
    }

    /** Sets every lamp's clock to the phone's, so the alarms sent next run on time. */
    public static void syncTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1, and HOUR_OF_DAY is 0..23. The year goes low
        // byte first. All fields come from one Calendar, so they describe the same moment in the
        // default time zone.
        sendCommand(0xFFFF, OPCODE_TIME, new byte[]{(byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)});
    }

    /** A control screen was left: the lamp reports its status once more for the list. */
    public static void endControl(int address) {
        // The same request as requestStatus, but only the given address answers.
        sendCommand(address, OPCODE_GET_STATUS, new byte[0]);
    }

    public static void startIdentify(int address) {
        sendCommand(address, OPCODE_IDENTIFY, new byte[]{1});
    }

    public static void stopIdentify(int address) {
        sendCommand(address, OPCODE_IDENTIFY, new byte[]{0});
    }
}
