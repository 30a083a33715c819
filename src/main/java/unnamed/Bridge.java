package unnamed;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Abstract hook for networking internals, with one shared instance held in a static field.
 */
public abstract class Bridge {
    /**
     * Remains null until some subclass sets it. Callers need an instance assigned before they use
     * it.
     */
    public static Bridge instance = null;

    /**
     * isFallback is passed along with the TLS configuration so the socket can be set up for a
     * fallback attempt.
     */
    public abstract void configureSocket(gm tlsConfiguration, SSLSocket sslSocket, boolean isFallback);

    public abstract boolean isSameRoute(am a, am b);

    public abstract boolean isSessionReusable(fm client, bn connection);

    public abstract void allocate(fm client, bn connection);

    public abstract Socket getConnectionSocket(fm client, am address, en allocation);

    public abstract bn getConnection(fm client, am address, en allocation, sm route);

    public abstract cn getSessionPool(fm client);

    public abstract int getConnectionState(qm.a value);

    public abstract void onAddressResolved(km.a builder, String line);

    public abstract void onAddressPairResolved(km.a builder, String name, String value);
}
