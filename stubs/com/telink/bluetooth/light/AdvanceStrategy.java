package com.telink.bluetooth.light;

/**
 * Stand-in for the Telink SDK's AdvanceStrategy (outside code): the strategy the service sends commands by.
 */
public class AdvanceStrategy {

    private static AdvanceStrategy defaultStrategy;

    public static void setDefault(AdvanceStrategy strategy) {
        defaultStrategy = strategy;
    }
}
