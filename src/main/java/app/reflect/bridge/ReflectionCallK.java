/*
 * Wraps a k_2 receiver as a Function0, so the static k_2.K call with it waits until invoke runs.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.k_2;

public class ReflectionCallK implements Function0
{
    public ReflectionCallK(k_2 receiver)
    {
        this.receiver = receiver;
    }
    public final k_2 receiver;
    @Override
    public Object invoke()
    {
        return k_2.K(receiver);
    }
}
