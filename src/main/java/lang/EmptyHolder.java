/*
 * Final class with no state that exposes one shared INSTANCE.
 */
package lang;

public final class EmptyHolder {

    public final static EmptyHolder INSTANCE = new EmptyHolder();
}
