/*
 * Static helper that wraps its two arguments, in order, in a new kotlin Pair.
 */
package lang;

import kotlin.Pair;

public abstract class ExpiryPairFactory {

    public static final Pair to(Object s, Object b) {
        return new Pair(s, b);
    }
}
