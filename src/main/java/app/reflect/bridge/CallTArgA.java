/*
 * Wraps a t_2 receiver as a Function0, and each invoke passes it to the static t_2.a and returns
 * that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.t_2;

public class CallTArgA implements Function0
{
    public CallTArgA(t_2 $receiver)
    {
        this.$receiver = $receiver;
    }
    public final t_2 $receiver;
    @Override
    public Object invoke()
    {
        return t_2.a($receiver);
    }
}
