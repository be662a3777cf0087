/*
 * A shared Function0 with no state, and each invoke simply returns the static b_2.q() result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.e_2.b_2;

public class NestedCallQ implements Function0
{
    public static final NestedCallQ INSTANCE = new NestedCallQ();

    @Override
    public Object invoke()
    {
        return b_2.q();
    }
}
