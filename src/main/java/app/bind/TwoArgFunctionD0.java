/*
 * Captures two strings in order; each invoke casts its input to an Option and returns
 * BindingFunctions.twoArgFunctionD0(first, second, option), keeping that argument order.
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class TwoArgFunctionD0 implements Function1 {
   public final String first;
   public final String second;

   public TwoArgFunctionD0(String first, String second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.twoArgFunctionD0(this.first, this.second, (BindingBuilder.Section.Option) o);
   }
}
