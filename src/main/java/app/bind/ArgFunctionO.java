/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionO(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionO implements Function1 {
   public final String arg;

   public ArgFunctionO(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionO(this.arg, (BindingBuilder.Section.Option) o);
   }
}
