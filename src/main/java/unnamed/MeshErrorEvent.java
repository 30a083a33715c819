package unnamed;

import com.telink.util.Event;

/**
 * The mesh link failed.
 */
public class MeshErrorEvent extends Event<String> {

    public static final String ERROR = "com.telink.bluetooth.light.EVENT_ERROR";

    public MeshErrorEvent(Object sender, String type) {
        super(sender, type);
    }
}
