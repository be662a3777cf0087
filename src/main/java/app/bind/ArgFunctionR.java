/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionR(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionR implements Function1 {
   public final String arg;

   public ArgFunctionR(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionR(this.arg, (BindingBuilder.Section.Option) o);
   }
}
