package unnamed;

import com.telink.bluetooth.light.AdvertiseDataFilter;

/**
 * Stand-in for the Telink SDK's factory of its default advertise data filter (outside code), which
 * AdvertiseFilterChain's default chain holds. The stand-in filter declares no checks of its own.
 */
public final class AdvertiseFilters {
    public static AdvertiseDataFilter create() {
        return new AdvertiseDataFilter() {
        };
    }
}
