package buffer;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
    void writeFrom(Buffer source, long byteCount);

    /**
     * Redeclared without IOException, unlike the Closeable and Flushable originals.
     */
    @Override
    void flush();

    okio.b_2 timeout();

    @Override
    void close();
}
