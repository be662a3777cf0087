package buffer;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable{
    long read(Buffer buffer, long byteCount);

    okio.b_2 timeout();

    /**
     * close still declares IOException here, unlike the Sink interface.
     */
    @Override
    void close() throws IOException;
}
