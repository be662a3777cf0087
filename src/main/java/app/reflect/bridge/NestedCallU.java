/*
 * Captures a b_2 member and an e_2 owner, and each invoke passes them, member first, to the static
 * b_2.u and returns its result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.e_2;
import kotlin.reflect.jvm.internal.e_2.b_2;

public class NestedCallU implements Function0
{
    public NestedCallU(b_2 member, e_2 owner)
    {
        this.member = member;
        this.owner = owner;
    }
    public final b_2 member;
    public final e_2 owner;
    @Override
    public Object invoke()
    {
        return b_2.u(member, owner);
    }
}
