/*
 * Declares an empty abstract Segment class with no members or behavior.
 */
package buffer;

public abstract class Segment {
}
