package com.telink.bluetooth.light;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.CommandSender;
import unnamed.NotificationEvent;

/**
 * Stand-in for one mesh lamp (an outside device): keeps its state from the commands it receives and answers
 * what the app parses.
 */
public class Lamp {
    public final int address;
    public final int type;
    public final String macAddress;
    public String firmware;
    public boolean online = true;
    public boolean on = true;
    /** percent */
    public int brightness = 100;
    /** R, G, B, ch4 (cool), ch5 (warm), 0..255 */
    public final int[] channels = {255, 255, 255, 0, 0};
    public final Set<Integer> groups = new LinkedHashSet<>();
    /** alarm id -> the 0xE5 set frame */
    public final Map<Integer, byte[]> alarms = new HashMap<>();
    /** Set by changeColor: the colour is reported with the next status refresh. */
    boolean colorChanged;

    Lamp(int address, int type, String firmware) {
        this.address = address;
        this.type = type;
        this.firmware = firmware;
        this.macAddress = String.format("F0:00:00:00:%02X:%02X", address >> 8, address & 0xFF);
    }

    boolean isAddressed(int to) {
        return to == 0xFFFF || to == address || (to >= 0x8000 && groups.contains(to));
    }

    /** Applies a command; returns the notifications it answers with. */
    List<NotificationEvent> receive(byte opcode, byte[] p) {
        List<NotificationEvent> replies = new ArrayList<>();
        switch (opcode) {
            case CommandSender.OPCODE_POWER:
                on = p[0] != 0;
                replies.add(status());
                break;
            case CommandSender.OPCODE_BRIGHTNESS:
                brightness = p[0] & 0xFF;
                on = brightness > 0;
                replies.add(status());
                break;
            case CommandSender.OPCODE_LIGHT:
                if (p[0] == 0x09) {
                    for (int ch = 0; ch < 5; ch++) {
                        if ((p[8] & (1 << ch)) != 0) channels[ch] = p[1 + ch] & 0xFF;
                    }
                    if (p[6] != 0) brightness = p[6] & 0xFF;
                    on = true;
                    // the app's own colour is not reported back to it
                    replies.add(status());
                }
                break;
            case CommandSender.OPCODE_ALARM:
                if (p[0] == 0x01) alarms.remove(p[1] & 0xFF);
                else if (p[0] == 0x02) alarms.put(p[1] & 0xFF, p.clone());
                break;
            case CommandSender.OPCODE_GROUP:
                int group = (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
                if (p[0] != 0) groups.add(group);
                else groups.remove(group);
                break;
            case CommandSender.OPCODE_GET_GROUPS:
                byte[] g = new byte[Math.max(10, groups.size())];
                java.util.Arrays.fill(g, (byte) 0xFF);
                int i = 0;
                for (int id : groups) g[i++] = (byte) id;
                replies.add(notification(NotificationEvent.GET_GROUP, g));
                break;
            case CommandSender.OPCODE_GET_TYPE:
                byte[] t = {0, (byte) (type >> 8), (byte) type, 0, 0, 0, 0, 0, 0, 0};
                String mac = macAddress.replace(":", "").substring(6);
                for (int k = 0; k < 6; k++) t[4 + k] = (byte) mac.charAt(k);
                replies.add(notification(NotificationEvent.GET_DEVICE_TYPE, t));
                break;
            case CommandSender.OPCODE_GET_FIRMWARE:
                byte[] f = new byte[1 + firmware.length()];
                for (int k = 0; k < firmware.length(); k++) f[1 + k] = (byte) firmware.charAt(k);
                replies.add(notification(NotificationEvent.GET_FIRMWARE, f));
                break;
            case CommandSender.OPCODE_GET_STATUS:
                replies.add(color());
                replies.add(status());
                break;
            case CommandSender.OPCODE_RESET:
                online = false;
                replies.add(status());
                break;
        }
        return replies;
    }

    /** A change from outside the app (as a test makes): the lamp reports its new colour with its next status. */
    public void changeColor(int... rgbCoolWarm) {
        System.arraycopy(rgbCoolWarm, 0, channels, 0, rgbCoolWarm.length);
        colorChanged = true;
    }

    /** Colour report: {R, G, B, ch4, ch5, 0, brightness}. */
    NotificationEvent color() {
        return notification(NotificationEvent.GET_COLOR, new byte[]{(byte) channels[0], (byte) channels[1],
                (byte) channels[2], (byte) channels[3], (byte) channels[4], 0, (byte) brightness});
    }

    /** Online status: {address, 1 online / 0 offline, brightness (0 = off), 0}. */
    NotificationEvent status() {
        return notification(NotificationEvent.ONLINE_STATUS,
                new byte[]{(byte) address, (byte) (online ? 1 : 0), (byte) (online && on ? brightness : 0), 0});
    }

    private NotificationEvent notification(String type, byte[] params) {
        return new NotificationEvent(this, type, new NotificationInfo(address, params));
    }
}
