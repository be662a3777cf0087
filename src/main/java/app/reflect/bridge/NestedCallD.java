/*
 * Wraps a k_2 receiver as a Function0, and each invoke passes it to the static k_2.a_2.d and
 * returns that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.k_2;

public class NestedCallD implements Function0
{
    public NestedCallD(k_2 receiver)
    {
        this.receiver = receiver;
    }
    public final k_2 receiver;
    @Override
    public Object invoke()
    {
        return k_2.a_2.d(receiver);
    }
}
