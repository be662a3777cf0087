/*
 * Wraps an a_2 receiver as a Function0, and each invoke passes it to the static a_2.g and returns
 * that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.k_2.a_2;

public class CallAG implements Function0
{
    public CallAG(a_2 receiver)
    {
        this.receiver = receiver;
    }
    public final a_2 receiver;
    @Override
    public Object invoke()
    {
        return a_2.g(receiver);
    }
}
