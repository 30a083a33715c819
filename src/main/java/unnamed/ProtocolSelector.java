/*
 * Steps through an ordered list of ConnectionSpecs across repeated TLS connection attempts.
 * selectProtocol applies the first spec at or after nextIndex that the socket accepts. After a
 * failure, shouldRetry marks the attempt as a fallback and decides whether another attempt with a
 * later spec is worth making. nextIndex, isFallback and hasFallbackCandidate carry this state
 * between calls, so one instance serves one sequence of attempts.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;

public final class ProtocolSelector {
    public final List<ConnectionSpec> protocols;
    public int nextIndex = 0;
    public boolean isFallback;
    public boolean hasFallbackCandidate;

    public ProtocolSelector(List<ConnectionSpec> connectionSpecs) {
        this.protocols = connectionSpecs;
    }

    public ConnectionSpec selectProtocol(SSLSocket sslSocket) throws IOException {
        ConnectionSpec tlsConfiguration = null;

        // With specs [A, B, C], choosing A sets nextIndex to 1, so a retry starts at B and never
        // reuses A.
        int i = nextIndex, size = protocols.size();
        for (; i < size; i++) {
            ConnectionSpec connectionSpec = protocols.get(i);
            if (connectionSpec.isCompatible(sslSocket)) {
                tlsConfiguration = connectionSpec;
                nextIndex = i + 1;
                break;
            }
        }

        if (tlsConfiguration == null) {
            throw new UnknownServiceException("Unable to find acceptable protocols. isFallback="
                    + isFallback + ", modes=" + protocols
                    + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        // Checked after nextIndex moves, so it only looks at specs later than the one just chosen.
        hasFallbackCandidate = hasAcceptableFrom(sslSocket);

        Bridge.instance.configureSocket(tlsConfiguration, sslSocket, isFallback);

        return tlsConfiguration;
    }

    public boolean shouldRetry(IOException e) {
        // Set before any check, so the next selectProtocol reports a fallback even if this failure
        // isn't retried.
        isFallback = true;

        if (!hasFallbackCandidate)
            return false;

        if (e instanceof ProtocolException)
            return false;

        if (e instanceof InterruptedIOException)
            return false;

        if (e instanceof SSLHandshakeException
                && e.getCause() instanceof CertificateException)
            return false;

        if (e instanceof SSLPeerUnverifiedException)
            return false;

        // Of the remaining exceptions, only handshake and SSL protocol errors are retryable.
        return e instanceof SSLHandshakeException || e instanceof SSLProtocolException;
    }

    public final boolean hasAcceptableFrom(SSLSocket socket) {
        for (int i = nextIndex; i < protocols.size(); i++) {
            if (protocols.get(i).isCompatible(socket)) {
                return true;
            }
        }
        return false;
    }
}
