package unnamed;

import com.telink.bluetooth.light.AdvanceStrategy;

/**
 * The app's strategy for sending commands: the SDK's default behaviour.
 */
public class LightStrategy extends AdvanceStrategy {
}
