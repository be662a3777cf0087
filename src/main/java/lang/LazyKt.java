/*
 * Builds a kotlin Lazy from an already computed value through InitializedLazyImpl.
 */
package lang;

import kotlin.InitializedLazyImpl;

public abstract class LazyKt extends kotlin.b_2 {

    public  static kotlin.Lazy<Object> lazyOf(Object value) {
        return new InitializedLazyImpl<>(value);
    }
}
