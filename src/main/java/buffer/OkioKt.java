/*
 * Static helpers that adapt files, streams and sockets into Source and Sink objects, or wrap those
 * in buffered forms. Each method only forwards its arguments to CoreIo, JvmIo or FileSystemIo and
 * returns that result: buffering and blackhole go to CoreIo, file, stream and socket adapters to
 * JvmIo.
 */
package buffer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * <p>一些有用的扩展。
 */
public abstract class OkioKt {

    public static final BufferedSource bufferSource(Source source) {
        return CoreIo.bufferSource(source);
    }

    public static final Source fileSource(File f) {
        return JvmIo.fileSource(f);
    }

    public static Sink fileSinkDefault(File file, boolean append, int mask, Object marker) {
        return JvmIo.fileSinkDefault(file, append, mask, marker);
    }

    public static final Sink blackhole() {
        return CoreIo.blackhole();
    }

    public static final Sink fileSink(File file, boolean append) {
        return JvmIo.fileSink(file, append);
    }

    public static final Source inputStreamSource(InputStream inputStream) {
        return JvmIo.inputStreamSource(inputStream);
    }

    public static final Sink outputStreamSink(OutputStream outputStream) {
        return JvmIo.outputStreamSink(outputStream);
    }

    /**
     * Only the two socket helpers declare IOException, passing on what JvmIo may throw.
     */
    public static final Source socketSource(Socket socket) throws IOException {
        return JvmIo.socketSource(socket);
    }

    public static final Sink socketSink(Socket socket) throws IOException {
        return JvmIo.socketSink(socket);
    }

    public static final BufferedSink bufferSink(Sink sink) {
        return CoreIo.bufferSink(sink);
    }

    /**
     * Hands a FileSystem and a Path to FileSystemIo and returns the FileSystem it gives back.
     */
    public static final FileSystem sinkWithTimeout(FileSystem sink, Path path) {
        return FileSystemIo.sinkWithTimeout(sink, path);
    }
}
