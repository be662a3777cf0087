/*
 * Holds one string, and each invoke passes it to ParameterUtils.fromString and returns that
 * result.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function0;

public class ParamStringE implements Function0
{
    public ParamStringE(String text)
    {
        this.text = text;
    }
    public final String text;
    @Override
    public Object invoke()
    {
        return ParameterUtils.fromString(text);
    }
}
