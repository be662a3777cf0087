/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionN(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionN implements Function1 {
   public final String arg;

   public ArgFunctionN(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionN(this.arg, (BindingBuilder.Section.Option) o);
   }
}
