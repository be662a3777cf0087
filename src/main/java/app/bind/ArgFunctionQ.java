/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionQ(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionQ implements Function1 {
   public final String arg;

   public ArgFunctionQ(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionQ(this.arg, (BindingBuilder.Section.Option) o);
   }
}
