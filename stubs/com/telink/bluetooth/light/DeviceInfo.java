package com.telink.bluetooth.light;

/**
 * Stand-in for the Telink SDK's DeviceInfo (outside code): a lamp as the light service reports it. Status values:
 * 0 connecting, 1 connected, 3 logged in, 4 logged out, 50 OTA done, 51 OTA failed, 52 OTA progress.
 */
public class DeviceInfo {
    public int status;
    public int meshAddress;
    public String macAddress;
}
