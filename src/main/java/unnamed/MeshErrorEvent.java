/*
 * Carries only a sender and a type, with no arguments.
 */
package unnamed;

import com.telink.util.Event;

/**
 * The mesh link failed.
 */
public class MeshErrorEvent extends Event<String> {

    public MeshErrorEvent(Object sender, String type) {
        super(sender, type);
    }
}
