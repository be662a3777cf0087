/*
 * Captures an a_2 owner and a k_2 member as a Function0, and each invoke passes them, owner first,
 * to the static a_2.f and returns its result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.k_2;
import kotlin.reflect.jvm.internal.k_2.a_2;

public class CallAF implements Function0
{
    public CallAF(a_2 owner, k_2 member)
    {
        this.owner = owner;
        this.member = member;
    }
    public final a_2 owner;
    public final k_2 member;
    @Override
    public Object invoke()
    {
        return a_2.f(owner, member);
    }
}
