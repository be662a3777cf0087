/*
 * Captures a string; each invoke casts its input to an Option and returns
 * BindingFunctions.argFunctionJ0(arg, option).
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class ArgFunctionJ0 implements Function1 {
   public final String arg;

   public ArgFunctionJ0(String arg) {
      this.arg = arg;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.argFunctionJ0(this.arg, (BindingBuilder.Section.Option) o);
   }
}
