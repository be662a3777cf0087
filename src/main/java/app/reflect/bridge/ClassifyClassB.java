/*
 * A shared, stateless Function1 that casts its argument to Class and returns the static b_3.b for
 * it; a non-Class argument throws ClassCastException.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.b_2.b_3;

public class ClassifyClassB implements Function1
{
    public static final ClassifyClassB INSTANCE = new ClassifyClassB();

    @Override
    public Object invoke(Object p1)
    {
        return b_3.b((Class<?>) p1);
    }
}
