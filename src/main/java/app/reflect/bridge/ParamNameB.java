/*
 * A shared, stateless Function1 that casts its argument to KParameter and returns
 * ParameterUtils.describeParameter for that parameter.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KParameter;

public class ParamNameB implements Function1
{
    public static final ParamNameB INSTANCE = new ParamNameB();

    @Override
    public Object invoke(Object p1)
    {
        return ParameterUtils.describeParameter((KParameter) p1);
    }
}
