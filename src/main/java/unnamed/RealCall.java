package unnamed;

import okhttp3.Request;

/** A call as the Dispatcher queues it: its request, and whether it opens a web socket. */
public final class RealCall {
    public final Request originalRequest;
    public final boolean forWebSocket;

    public RealCall(Request originalRequest, boolean forWebSocket) {
        this.originalRequest = originalRequest;
        this.forWebSocket = forWebSocket;
    }

    /** The asynchronous form of this call, run on the dispatcher's executor under the request's name. */
    public abstract class AsyncCall extends NamedRunnable {
        public AsyncCall() {
            // Passes the "OkHttp %s" pattern and the request URL as the runnable's name.
            super("OkHttp %s", originalRequest.url());
        }

        public RealCall getCall() {
            return RealCall.this;
        }

        public String host() {
            return originalRequest.url().host();
        }
    }
}
