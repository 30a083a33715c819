package com.telink.bluetooth.light;

/**
 * Stand-in for the Telink SDK's OtaDeviceInfo (outside code): a lamp during a firmware update, progress 0..100.
 */
public class OtaDeviceInfo extends DeviceInfo {
    public int progress;
}
