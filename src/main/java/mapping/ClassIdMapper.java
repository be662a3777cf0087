/*
 * Singleton one-argument function that casts its argument to TypeRef and returns
 * TypeMappings.mapClassId of it.
 */
package mapping;

import kotlin.jvm.functions.Function1;

import types.TypeRef;

public class ClassIdMapper implements Function1 {
    public static final ClassIdMapper INSTANCE = new ClassIdMapper();  // singleton instance

    @Override
    public Object invoke(Object p1) {
        return TypeMappings.mapClassId((TypeRef) p1);
    }
}
