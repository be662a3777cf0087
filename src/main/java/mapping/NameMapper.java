/*
 * Singleton one-argument function that casts its argument to TypeRef and returns
 * TypeMappings.mapName of it.
 */
package mapping;

import kotlin.jvm.functions.Function1;

import types.TypeRef;

public class NameMapper implements Function1 {
    public static final NameMapper INSTANCE = new NameMapper();  // singleton instance

    @Override
    public Object invoke(Object p1) {
        return TypeMappings.mapName((TypeRef) p1);
    }
}
