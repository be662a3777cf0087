/*
 * Turns a Function2 into a java.util.Comparator: each compare passes the stored function and both
 * arguments, in order, to KDeclarationContainerImpl.j and returns its int as the ordering.
 */
package app.reflect.bridge;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl;

public class ComparatorByFunction implements Comparator
{
    public ComparatorByFunction(Function2 function)
    {
        this.function = function;
    }
    public final Function2 function;
    @Override
    public int compare(Object p1, Object p2)
    {
        return KDeclarationContainerImpl.j(function, p1, p2);
    }
}
