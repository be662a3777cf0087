/*
 * Wraps an e_2 receiver as a Function0, and each invoke passes it to the static e_2.N and returns
 * that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.e_2;

public class CallEN implements Function0
{
    public CallEN(e_2 receiver)
    {
        this.receiver = receiver;
    }
    public final e_2 receiver;
    @Override
    public Object invoke()
    {
        return e_2.N(receiver);
    }
}
