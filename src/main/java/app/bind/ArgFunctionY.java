/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionY(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionY implements Function1 {
   public final String arg;

   public ArgFunctionY(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionY(this.arg, (BindingBuilder.Section.Option) o);
   }
}
