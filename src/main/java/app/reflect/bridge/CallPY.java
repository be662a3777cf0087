/*
 * Wraps a p_2 receiver as a Function0, and each invoke passes it to the static p_2.Y and returns
 * that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.p_2;

public class CallPY implements Function0
{
    public CallPY(p_2 receiver)
    {
        this.receiver = receiver;
    }
    public final p_2 receiver;
    @Override
    public Object invoke()
    {
        return p_2.Y(receiver);
    }
}
