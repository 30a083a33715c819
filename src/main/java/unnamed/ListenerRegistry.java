/*
 * Keeps an insertion-ordered set of Route objects. Register, unregister and membership checks are
 * synchronized on the registry, and a duplicate registration is stored once.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.Route;

public final class ListenerRegistry {
    public final Set<Route> listeners = new LinkedHashSet<>();

    public synchronized void unregister(Route listener){
        listeners.remove(listener);
    }

    public synchronized void register(Route listener){
        listeners.add(listener);
    }

    public synchronized boolean isRegistered(Route listener){
        return listeners.contains(listener);
    }
}
