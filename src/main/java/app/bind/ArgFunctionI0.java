/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionI0(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionI0 implements Function1 {
   public final String arg;

   public ArgFunctionI0(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionI0(this.arg, (BindingBuilder.Section.Option) o);
   }
}
