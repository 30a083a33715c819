package com.telink.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Stand-in for the Telink SDK's LeBluetooth (outside code): hands out the phone's Bluetooth adapter.
 */
public class LeBluetooth {

    private static final LeBluetooth instance = new LeBluetooth();

    public static LeBluetooth getInstance() {
        return instance;
    }

    /** The adapter of the phone, null when it has none. */
    public BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
