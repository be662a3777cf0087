/*
 * Wraps an n_2 receiver as a Function0, and each invoke passes it to the static n_2.i0 and returns
 * that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.n_2;

public class CallNI0 implements Function0
{
    public CallNI0(n_2 $receiver)
    {
        this.$receiver = $receiver;
    }
    public final n_2 $receiver;
    @Override
    public Object invoke()
    {
        return n_2.i0($receiver);
    }
}
