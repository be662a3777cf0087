/*
 * Pool of items taken with acquire and returned with release, whose close runs dispose so
 * try-with-resources works.
 */
package app.pool;

public interface BufferPool extends AutoCloseable {
  Object acquire();

  void release(Object item);

  void dispose();

  @Override
  default void close() {
     this.dispose();
  }
}
