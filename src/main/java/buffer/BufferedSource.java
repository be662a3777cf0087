/*
 * Declares a buffered source that is also an NIO ReadableByteChannel, exposing its Buffer and
 * reads of bytes, byte strings, strings, lines, decimal longs and fixed-width integers in paired
 * forms such as readInt and readIntLe. Methods that may run short of input declare the checked
 * EOFException, while request, readAll, readAllBytes and the line readers declare none. peek
 * returns another BufferedSource, and select takes Options.
 */
package buffer;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    boolean exhausted();

    void require(long p0) throws EOFException;

    boolean request(long p0);

    byte readByte() throws EOFException;

    ByteString readByteString(long p0) throws EOFException;

    byte[] readByteArray(long p0) throws EOFException;

    byte[] readAllBytes();

    void readFully(byte[] p0) throws EOFException;

    void readFully(Buffer p0, long p1) throws EOFException;

    long readAll(Sink p0);

    String readUtf8(long p0) throws EOFException;

    String readString(Charset p0);

    ByteString readByteStringAll();

    String readUtf8LineStrict();

    String readUtf8LineStrict(long p0);

    short readShortLe() throws EOFException;

    short readShort() throws EOFException;

    int readIntLe() throws EOFException;

    int readInt() throws EOFException;

    long readLongLe() throws EOFException;

    long readLong() throws EOFException;

    long readDecimalLong() throws EOFException;

    long indexOf(byte p0, long p1, long p2);

    long indexOf(ByteString p0);

    boolean rangeEquals(long p0, ByteString p2);

    BufferedSource peek();

    void skip(long p0);

    int select(Options p0);

    InputStream inputStream();
}
