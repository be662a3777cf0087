/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionX0(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionX0 implements Function1 {
   public final String arg;

   public ArgFunctionX0(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionX0(this.arg, (BindingBuilder.Section.Option) o);
   }
}
