/*
 * A shared, stateless Function1 that casts its argument to DescriptorNode and returns
 * KDeclarationContainerImpl.l for it; other argument types throw ClassCastException.
 */
package app.reflect.bridge;

import descriptors.DescriptorNode;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl;

public class DescriptorKeyL implements Function1
{
    public static final DescriptorKeyL INSTANCE = new DescriptorKeyL();

    @Override
    public Object invoke(Object p1)
    {
        return KDeclarationContainerImpl.l((DescriptorNode) p1);
    }
}
