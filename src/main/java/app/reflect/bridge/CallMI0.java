/*
 * Wraps an m_2 receiver as a Function0, and each invoke passes it to the static m_2.i0 and returns
 * that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.m_2;

public class CallMI0 implements Function0
{
    public CallMI0(m_2 $receiver)
    {
        this.$receiver = $receiver;
    }
    public final m_2 $receiver;
    @Override
    public Object invoke()
    {
        return m_2.i0($receiver);
    }
}
