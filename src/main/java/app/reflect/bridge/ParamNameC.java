/*
 * A shared, stateless Function1 that casts its argument to KParameter and returns
 * ParameterUtils.renderParameter for it.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KParameter;

public class ParamNameC implements Function1
{
    public static final ParamNameC INSTANCE = new ParamNameC();

    @Override
    public Object invoke(Object p1)
    {
        return ParameterUtils.renderParameter((KParameter) p1);
    }
}
