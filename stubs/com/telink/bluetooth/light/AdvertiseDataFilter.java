package com.telink.bluetooth.light;

/**
 * Stand-in for the Telink SDK's AdvertiseDataFilter (outside code): a filter of scanned advertisements.
 */
public interface AdvertiseDataFilter {
}
