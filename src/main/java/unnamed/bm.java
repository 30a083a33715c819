package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okhttp3.internal.cache.InternalCache;

/**
 * flush and close do nothing. Field b is only held.
 */
public final class bm implements Closeable, Flushable {

    public InternalCache b;

    @Override
    public void flush() throws IOException {
    }

    @Override
    public void close() throws IOException {
    }
}
