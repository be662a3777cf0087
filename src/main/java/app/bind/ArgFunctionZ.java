/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionZ(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionZ implements Function1 {
   public final String arg;

   public ArgFunctionZ(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionZ(this.arg, (BindingBuilder.Section.Option) o);
   }
}
