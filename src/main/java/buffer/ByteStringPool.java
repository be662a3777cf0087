/*
 * Declares an empty abstract ByteStringPool class with no members or behavior.
 */
package buffer;

public abstract class ByteStringPool {
}
