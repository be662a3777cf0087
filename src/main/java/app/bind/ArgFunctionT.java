/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionT(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionT implements Function1 {
   public final String arg;

   public ArgFunctionT(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionT(this.arg, (BindingBuilder.Section.Option) o);
   }
}
