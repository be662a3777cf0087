/*
 * Captures a source and item array for BindingOwner.sourceItemsBindingC, which is called once per
 * numeric input.
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class SourceItemsBindingC implements Function1 {
   public final BindingSource source;
   public final BindingItem[] items;

   public SourceItemsBindingC(BindingSource source, BindingItem[] items) {
      this.source = source;
      this.items = items;
   }

   @Override
   public Object invoke(Object o) {
      // Any Number is accepted and narrowed by intValue, so 2.9 arrives as 2.
      return BindingOwner.sourceItemsBindingC(this.source, this.items, ((Number) o).intValue());
   }
}
