/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionX(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionX implements Function1 {
   public final String arg;

   public ArgFunctionX(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionX(this.arg, (BindingBuilder.Section.Option) o);
   }
}
