/*
 * Declares an empty abstract Cursor class with no members or behavior.
 */
package buffer;

public abstract class Cursor {
}
