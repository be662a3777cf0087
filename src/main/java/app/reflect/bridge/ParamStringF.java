/*
 * Holds one string, and each invoke passes it to ParameterUtils.parseString and returns that
 * result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;

public class ParamStringF implements Function0
{
    public ParamStringF(String text)
    {
        this.text = text;
    }
    public final String text;
    @Override
    public Object invoke()
    {
        return ParameterUtils.parseString(text);
    }
}
