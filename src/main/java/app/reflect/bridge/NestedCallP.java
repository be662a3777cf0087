/*
 * Holds an e_2 receiver and, on each invoke, passes it to the static b_2.p of the nested type,
 * returning that result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.e_2;
import kotlin.reflect.jvm.internal.e_2.b_2;

public class NestedCallP implements Function0
{
    public NestedCallP(e_2 receiver)
    {
        this.receiver = receiver;
    }
    public final e_2 receiver;
    @Override
    public Object invoke()
    {
        return b_2.p(receiver);
    }
}
