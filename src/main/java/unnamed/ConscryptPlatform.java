/*
 * OkHttp Platform that runs TLS through Conscrypt when it is present. buildIfAvailable returns an
 * instance or null. The instance sets hostname, session tickets and ALPN on Conscrypt sockets,
 * reads back the negotiated protocol, and builds TLS contexts on an OpenSSLProvider.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;

import javax.annotation.Nullable;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;

import org.conscrypt.Conscrypt;
import org.conscrypt.OpenSSLProvider;

public class ConscryptPlatform extends Platform {

    public static Platform buildIfAvailable() {
        try {
            // A missing Conscrypt class lands in the catch and yields null, just as an unavailable
            // library does.
            Class.forName("org.conscrypt.ConscryptEngineSocket");
            if (!Conscrypt.isAvailable()) {
                return null;
            }
            // Process-wide Conscrypt setting, applied before the platform is returned.
            Conscrypt.setUseEngineSocketByDefault(true);
            return new ConscryptPlatform();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        if (Conscrypt.isConscrypt(sslSocket)) {
            // Hostname-dependent settings are skipped for a null hostname; ALPN is set either way.
            if (hostname != null) {
                Conscrypt.setUseSessionTickets(sslSocket, true);
                Conscrypt.setHostname(sslSocket, hostname);
            }

            List<String> names = Platform.alpnProtocolNames(protocols);
            Conscrypt.setApplicationProtocols(sslSocket, names.toArray(new String[0]));
        } else {
            // Other sockets get the base OkHttp behaviour.
            super.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public SSLContext getSSLContext() {
        try {
            // A new provider is created on each call.
            return SSLContext.getInstance("TLS", createProvider());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No TLS provider", e);
        }
    }

    @Nullable
    @Override
    public String getSelectedProtocol(SSLSocket socket) {
        if (Conscrypt.isConscrypt(socket)) {
            return Conscrypt.getApplicationProtocol(socket);
        }

        return super.getSelectedProtocol(socket);
    }

    public final Provider createProvider() {
        return new OpenSSLProvider();
    }
}
