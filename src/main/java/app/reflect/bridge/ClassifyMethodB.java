/*
 * A shared, stateless Function1 that casts its argument to java.lang.reflect.Method and returns
 * the static a_2.b for it; a non-Method argument throws ClassCastException.
 */
package app.reflect.bridge;

import java.lang.reflect.Method;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.b_2.a_2;

public class ClassifyMethodB implements Function1
{
    public static final ClassifyMethodB INSTANCE = new ClassifyMethodB();

    @Override
    public Object invoke(Object p1)
    {
        return a_2.b((Method) p1);
    }
}
