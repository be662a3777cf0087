/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionA1(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionA1 implements Function1 {
   public final String arg;

   public ArgFunctionA1(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionA1(this.arg, (BindingBuilder.Section.Option) o);
   }
}
