/*
 * Wraps a b_2 receiver as a Function0, and each invoke passes it to the static b_2.n and returns
 * that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.e_2.b_2;

public class NestedCallN implements Function0
{
    public NestedCallN(b_2 receiver)
    {
        this.receiver = receiver;
    }
    public final b_2 receiver;
    @Override
    public Object invoke()
    {
        return b_2.n(receiver);
    }
}
