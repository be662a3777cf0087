/*
 * Wraps a d_2 receiver as a Function0, and each invoke passes it to the static d_2.A and returns
 * that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.d_2;

public class CallDA implements Function0
{
    public CallDA(d_2 receiver)
    {
        this.receiver = receiver;
    }
    public final d_2 receiver;
    @Override
    public Object invoke()
    {
        return d_2.A(receiver);
    }
}
