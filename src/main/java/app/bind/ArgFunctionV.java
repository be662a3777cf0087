/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionV(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionV implements Function1 {
   public final String arg;

   public ArgFunctionV(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionV(this.arg, (BindingBuilder.Section.Option) o);
   }
}
