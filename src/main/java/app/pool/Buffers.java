package app.pool;

public abstract class Buffers {
  /**
   * One pool shared by the whole process, built once in the static initializer.
   */
  public static final BufferPool bufferPool;

  public static final BufferPool getBufferPool() {
    return bufferPool;
  }

  static {
    // Holds up to 128 buffers of 4096 bytes each.
    bufferPool = new InstancePool(128) {
      @Override
      public byte[] createInstance() {
        return new byte[4096];
      }
    };
  }
}
