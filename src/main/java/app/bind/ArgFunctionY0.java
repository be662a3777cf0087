/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionY0(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionY0 implements Function1 {
   public final String arg;

   public ArgFunctionY0(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionY0(this.arg, (BindingBuilder.Section.Option) o);
   }
}
