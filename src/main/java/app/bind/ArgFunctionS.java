/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionS(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionS implements Function1 {
   public final String arg;

   public ArgFunctionS(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionS(this.arg, (BindingBuilder.Section.Option) o);
   }
}
