/*
 * Captures an e_2 owner and a b_2 member, and each invoke passes them, owner first, to the static
 * b_2.r and returns its result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.e_2;
import kotlin.reflect.jvm.internal.e_2.b_2;

public class NestedCallR implements Function0
{
    public NestedCallR(e_2 owner, b_2 member)
    {
        this.owner = owner;
        this.member = member;
    }
    public final e_2 owner;
    public final b_2 member;
    @Override
    public Object invoke()
    {
        return b_2.r(owner, member);
    }
}
