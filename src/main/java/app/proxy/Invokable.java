/*
 * Abstraction over a reflective member: its parameters, return type and varargs flag, plus call,
 * which can throw reflection exceptions.
 */
package app.proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.List;

public interface Invokable {
   List getParameters();

   Member getMember();

   boolean isVarargs();

   Object call(Object[] params) throws IllegalAccessException, InstantiationException, InvocationTargetException;

   Type getReturnType();
}
