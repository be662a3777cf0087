/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionB1(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionB1 implements Function1 {
   public final String arg;

   public ArgFunctionB1(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionB1(this.arg, (BindingBuilder.Section.Option) o);
   }
}
