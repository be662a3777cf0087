/*
 * A shared, stateless Function2 that casts its first argument to ProtoKey and its second to
 * ProtoBuf$Property, then returns the static k_2.L for the pair.
 */
package app.reflect.bridge;

import deserialization.ProtoKey;
import kotlin.jvm.functions.Function2;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Property;
import kotlin.reflect.jvm.internal.k_2;

public class ComparePropertyL implements Function2
{
    public static final ComparePropertyL INSTANCE = new ComparePropertyL();

    @Override
    public Object invoke(Object p1, Object p2)
    {
        return k_2.L((ProtoKey) p1, (ProtoBuf$Property) p2);
    }
}
