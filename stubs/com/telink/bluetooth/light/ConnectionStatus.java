package com.telink.bluetooth.light;

/**
 * Stand-in for the Telink SDK's ConnectionStatus (outside code): a lamp is offline, on or off.
 */
public enum ConnectionStatus {
    OFFLINE(-1), ON(1), OFF(0);

    private final int value;

    ConnectionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
