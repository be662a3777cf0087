/*
 * Declares an empty abstract SegmentPool class with no members or behavior.
 */
package buffer;

public abstract class SegmentPool {
}
