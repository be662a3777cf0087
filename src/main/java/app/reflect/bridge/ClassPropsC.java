/*
 * A shared, stateless Function1 that casts its argument to Class and returns
 * ClassUtils.describeClass for it; any other argument type throws ClassCastException.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function1;

public class ClassPropsC implements Function1
{
    public static final ClassPropsC INSTANCE = new ClassPropsC();

    @Override
    public Object invoke(Object p1)
    {
        return ClassUtils.describeClass((Class<?>) p1);
    }
}
