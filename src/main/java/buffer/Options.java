/*
 * Declares an empty abstract Options class with no members or behavior.
 */
package buffer;

public abstract class Options {
}
