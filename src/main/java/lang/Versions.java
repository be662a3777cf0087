/*
 * Singleton whose version method builds a new, fixed KotlinVersion on each call.
 */
package lang;

public final class Versions {

    public static final Versions INSTANCE = new Versions();

    public static final kotlin.KotlinVersion version() {
        return new kotlin.KotlinVersion(2, 2, 21);
    }
}
