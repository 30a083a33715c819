package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okhttp3.internal.cache.InternalCache;

/**
 * flush and close do nothing. Field internalCache is only held.
 */
public final class Cache implements Closeable, Flushable {

    /**
     * Public and never set in this class. It stays null unless assigned from outside.
     */
    public InternalCache internalCache;

    @Override
    public void flush() throws IOException {
    }

    @Override
    public void close() throws IOException {
    }
}
