package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSource;

/** A body read from a source, with an optional content type. */
public abstract class ResponseBody implements Closeable {

    /**
     * Returns the content type of this body, or null if unknown.
     */
    public abstract @Nullable MediaType contentType();

    /**
     * Returns the number of bytes in this body.
     */
    public abstract long contentLength();

    /** Returns the source that reads the body. */
    public abstract BufferedSource source();

    /**
     * Returns a new body with the given content type, length and source.
     */
    public static ResponseBody create(@Nullable MediaType contentType, long contentLength, BufferedSource source) {
        // Fails at creation so a null source is not found only later, when the body is read.
        if (source == null) throw new NullPointerException("source == null");
        return new ResponseBody() {
            @Override public MediaType contentType() {
                return contentType;
            }

            @Override public long contentLength() {
                return contentLength;
            }

            @Override public BufferedSource source() {
                return source;
            }
        };
    }

    /**
     * Returns a new body that transmits {@code content}.
     */
    public static ResponseBody create(@Nullable MediaType contentType, byte[] content) {
        Buffer buffer = new Buffer().write(content);
        // Length is taken from the array, so a null content throws here.
        return create(contentType, content.length, buffer);
    }

    public final Charset charset() {
        MediaType contentType = contentType();
        // Falls back to the default charset when there is no content type or it names no charset.
        return contentType != null ? contentType.charset(Util.UTF_8) : Util.UTF_8;
    }

    @Override public void close() {
        // Errors while closing are swallowed.
        Util.closeQuietly(source());
    }

    /**
     * Returns the whole body as a string, decoded with the charset of the content type or the
     * default charset, and closes the source.
     */
    public final String string() throws IOException {
        BufferedSource source = source();
        try {
            // A byte order mark at the start of the source overrides the content-type charset.
            Charset charset = Util.bomAwareCharset(source, charset());
            return source.readString(charset);
        } finally {
            // The source is closed even when reading fails, so string() consumes the body once.
            Util.closeQuietly(source);
        }
    }
}
