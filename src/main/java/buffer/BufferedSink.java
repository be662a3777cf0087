/*
 * Declares a buffered sink that is both a Sink and an NIO WritableByteChannel; its write and emit
 * methods return the sink itself so calls can be chained, while writeFromSource returns a long.
 */
package buffer;

import java.nio.channels.WritableByteChannel;

import okio.Buffer;
import okio.ByteString;

public interface BufferedSink extends Sink, WritableByteChannel {

    public Buffer buffer();

    public BufferedSink writeUtf8(String p0);

    public BufferedSink write(byte[] p0, int p1, int p2);

    public BufferedSink writeAll(byte[] p0);

    public long writeFromSource(Source p0);

    public BufferedSink emit();

    public BufferedSink writeByteString(ByteString p0);

    public BufferedSink emitCompleteSegments();

    public BufferedSink writeByte(int p0);

    public BufferedSink writeDecimalLong(long p0);

    public BufferedSink writeInt(int p0);

    /**
     * Redeclared without a throws clause, so code holding a BufferedSink cannot get a checked
     * IOException from flush.
     */
    @Override
    public void flush();

    public BufferedSink writeShort(int p0);

    public BufferedSink writeLong(long p0);
}
