/*
 * Stateless singleton created in a static initializer, whose toString yields kotlin.Unit.
 */
package lang;

public final class Unit {

    @Override
    public String toString() {
        return "kotlin.Unit";
    }

    public final static Unit INSTANCE;

    static {
        Unit instance = new Unit();
        INSTANCE = instance;
    }
}
