/*
 * A shared, stateless Function2 that casts both arguments to DescriptorPair and returns
 * KDeclarationContainerImpl.i for them; either cast fails with ClassCastException on another type.
 */
package app.reflect.bridge;

import descriptors.DescriptorPair;
import kotlin.jvm.functions.Function2;
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl;

public class CompareDescriptors implements Function2
{
    public static final CompareDescriptors INSTANCE = new CompareDescriptors();

    @Override
    public Object invoke(Object p1, Object p2)
    {
        return KDeclarationContainerImpl.i((DescriptorPair) p1, (DescriptorPair) p2);
    }
}
