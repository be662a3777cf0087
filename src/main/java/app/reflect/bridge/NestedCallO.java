/*
 * Captures a MetadataPointer owner, a b_2 member and an e_2 container, all fixed at construction,
 * and each invoke passes them in that exact order to the static b_2.o and returns its result;
 * swapping the member and container arguments would not compile, since they have different types.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.e_2;
import kotlin.reflect.jvm.internal.e_2.b_2;
import metadata.MetadataPointer;

public class NestedCallO implements Function0
{
    public NestedCallO(MetadataPointer owner, b_2 member, e_2 container)
    {
        this.owner = owner;
        this.member = member;
        this.container = container;
    }
    public final MetadataPointer owner;
    public final b_2 member;
    public final e_2 container;
    @Override
    public Object invoke()
    {
        return b_2.o(owner, member, container);
    }
}
