/*
 * Holds a list and an int end, and each invoke passes both to the static d_2.F; the list is kept
 * by reference, so later changes to it are seen.
 */
package app.reflect.bridge;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.d_2;

public class CallDF implements Function0
{
    public CallDF(List list, int end)
    {
        this.list = list;
        this.end = end;
    }
    public final List list;
    public final int end;
    @Override
    public Object invoke()
    {
        return d_2.F(list, end);
    }
}
