/*
 * Captures an s_2 owner, an int index and a CallContext, all fixed at construction, and each
 * invoke passes them to the static s_2.q in the order owner, index, descriptor; the field
 * declaration order differs but does not affect the call.
 */
package app.reflect.bridge;

import calls.CallContext;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.s_2;

public class ReflectionCallQ implements Function0
{
    public ReflectionCallQ(s_2 owner, int index, CallContext descriptor)
    {
        this.owner = owner;
        this.index = index;
        this.descriptor = descriptor;
    }
    public final int index;
    public final s_2 owner;
    public final CallContext descriptor;
    @Override
    public Object invoke()
    {
        return s_2.q(owner, index, descriptor);
    }
}
