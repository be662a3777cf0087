/*
 * Singleton one-argument function that casts its argument to TypeRef and returns
 * TypeMappings.mapPackage of it.
 */
package mapping;

import kotlin.jvm.functions.Function1;

import types.TypeRef;

public class PackageMapper implements Function1 {
    public static final PackageMapper INSTANCE = new PackageMapper();  // singleton instance

    @Override
    public Object invoke(Object p1) {
        return TypeMappings.mapPackage((TypeRef) p1);
    }
}
