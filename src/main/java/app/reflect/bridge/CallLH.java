/*
 * Wraps an l_2 receiver as a Function0, and each invoke passes it to the static l_2.h and returns
 * that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.l_2;

public class CallLH implements Function0
{
    public CallLH(l_2 receiver)
    {
        this.receiver = receiver;
    }
    public final l_2 receiver;
    @Override
    public Object invoke()
    {
        return l_2.h(receiver);
    }
}
