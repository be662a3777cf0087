/*
 * Captures a BoundOwner and a t_2 target, and each invoke passes them, bound first, to the static
 * t_2.b and returns its result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.t_2;

public class CallTB implements Function0
{
    public CallTB(BoundOwner bound, t_2 target)
    {
        this.bound = bound;
        this.target = target;
    }
    public final BoundOwner bound;
    public final t_2 target;
    @Override
    public Object invoke()
    {
        return t_2.b(bound, target);
    }
}
