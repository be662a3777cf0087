/*
 * Wraps an o_2 receiver as a Function0, and each invoke passes it to the static o_2.i0 and returns
 * that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.o_2;

public class CallOI0 implements Function0
{
    public CallOI0(o_2 $receiver)
    {
        this.$receiver = $receiver;
    }
    public final o_2 $receiver;
    @Override
    public Object invoke()
    {
        return o_2.i0($receiver);
    }
}
