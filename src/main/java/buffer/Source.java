/*
 * Declares a closable reader that fills a Buffer through read and exposes a Timeout.
 */
package buffer;

import java.io.Closeable;
import java.io.IOException;
import okio.Buffer;

public interface Source extends Closeable{
    long read(Buffer buffer, long byteCount);

    Timeout timeout();

    @Override
    void close() throws IOException;
}
