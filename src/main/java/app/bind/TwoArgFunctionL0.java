/*
 * Captures two strings in order; each invoke casts its input to an Option and returns
 * BindingFunctions.twoArgFunctionL0(first, second, option), keeping that argument order.
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class TwoArgFunctionL0 implements Function1 {
   public final String first;
   public final String second;

   public TwoArgFunctionL0(String first, String second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.twoArgFunctionL0(this.first, this.second, (BindingBuilder.Section.Option) o);
   }
}
