/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionU0(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionU0 implements Function1 {
   public final String arg;

   public ArgFunctionU0(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionU0(this.arg, (BindingBuilder.Section.Option) o);
   }
}
