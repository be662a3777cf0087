/*
 * A shared, stateless Function1 that casts its argument to KParameter and returns
 * ParameterUtils.mapParameter for it.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KParameter;

public class ParamNameA implements Function1
{
    public static final ParamNameA INSTANCE = new ParamNameA();

    @Override
    public Object invoke(Object p1)
    {
        return ParameterUtils.mapParameter((KParameter) p1);
    }
}
