package com.telink.bluetooth.light;

/**
 * Stand-in for the Telink SDK's NotificationInfo (outside code): a notification a lamp sent, by source address.
 */
public class NotificationInfo {
    public int src;
    public byte[] params;

    public NotificationInfo(int src, byte[] params) {
        this.src = src;
        this.params = params;
    }
}
