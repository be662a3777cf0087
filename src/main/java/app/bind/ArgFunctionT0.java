/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionT0(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionT0 implements Function1 {
   public final String arg;

   public ArgFunctionT0(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionT0(this.arg, (BindingBuilder.Section.Option) o);
   }
}
