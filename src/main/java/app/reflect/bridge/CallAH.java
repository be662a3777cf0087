/*
 * Captures a k_2 owner and a k_2.a_2 member, and each invoke passes them, in that order, to the
 * static k_2.a_2.h and returns its result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.k_2;

public class CallAH implements Function0
{
    public CallAH(k_2 owner, k_2.a_2 member)
    {
        this.owner = owner;
        this.member = member;
    }
    public final k_2 owner;
    public final k_2.a_2 member;
    @Override
    public Object invoke()
    {
        return k_2.a_2.h(owner, member);
    }
}
