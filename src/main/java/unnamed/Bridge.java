/*
 * Declares abstract hooks into OkHttp's connection internals: socket TLS setup, route and address
 * comparison, connection pool allocation and reuse, response state, and adding header lines to a
 * builder. One implementation is meant to be published through the static instance field, and
 * callers reach these methods through it.
 */
package unnamed;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

public abstract class Bridge {
    /**
     * Stays null until some code assigns an implementation, so any call through it before then
     * throws a NullPointerException.
     */
    public static Bridge instance = null;

    public abstract void configureSocket(ConnectionSpec tlsConfiguration, SSLSocket sslSocket, boolean isFallback);

    public abstract boolean isSameRoute(Address a, Address b);

    public abstract boolean isSessionReusable(ConnectionPool client, RealConnection connection);

    public abstract void allocate(ConnectionPool client, RealConnection connection);

    public abstract Socket getConnectionSocket(ConnectionPool client, Address address, StreamAllocation allocation);

    public abstract RealConnection getConnection(ConnectionPool client, Address address, StreamAllocation allocation, Route route);

    public abstract RouteDatabase getSessionPool(ConnectionPool client);

    /**
     * Takes a response builder and reports the connection state as an int.
     */
    public abstract int getConnectionState(Response.Builder value);

    /**
     * Both header hooks take the builder to add to: one takes a whole raw line, the other a
     * separate name and value.
     */
    public abstract void onAddressResolved(Headers.Builder builder, String line);

    public abstract void onAddressPairResolved(Headers.Builder builder, String name, String value);
}
