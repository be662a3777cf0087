/*
 * Declares a closable, flushable destination that takes bytes from a Buffer and exposes a Timeout.
 */
package buffer;

import java.io.Closeable;
import java.io.Flushable;
import okio.Buffer;

public interface Sink extends Closeable, Flushable {
    void writeFrom(Buffer source, long byteCount);

    @Override
    void flush();

    Timeout timeout();

    @Override
    void close();
}
