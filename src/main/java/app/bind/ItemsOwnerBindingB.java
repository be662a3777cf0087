/*
 * Holds a list and a BindingOwner and, when invoked with no arguments, returns
 * BindingOwner.itemsOwnerBindingB computed from both, deferring that work until called.
 */
package app.bind;

import java.util.List;

import kotlin.jvm.functions.Function0;

public class ItemsOwnerBindingB implements Function0 {
   public final List items;
   public final BindingOwner owner;

   public ItemsOwnerBindingB(List items, BindingOwner owner) {
      this.items = items;
      this.owner = owner;
   }

   @Override
   public Object invoke() {
      return BindingOwner.itemsOwnerBindingB(this.items, this.owner);
   }
}
