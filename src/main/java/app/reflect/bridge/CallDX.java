/*
 * Holds a CallableMemberDescriptor and an int start, both fixed at construction, and each invoke
 * passes them to the static d_2.x in the constructor's order, descriptor then start; the fields
 * are declared in the other order, which does not change the call.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.d_2;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

public class CallDX implements Function0
{
    public CallDX(CallableMemberDescriptor descriptor, int start)
    {
        this.descriptor = descriptor;
        this.start = start;
    }
    public final int start;
    public final CallableMemberDescriptor descriptor;
    @Override
    public Object invoke()
    {
        return d_2.x(descriptor, start);
    }
}
