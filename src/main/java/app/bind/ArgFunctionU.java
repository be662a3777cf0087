/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionU(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionU implements Function1 {
   public final String arg;

   public ArgFunctionU(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionU(this.arg, (BindingBuilder.Section.Option) o);
   }
}
