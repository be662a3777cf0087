/*
 * Binds an owner and a Binding ahead of time; each invoke passes them with its uncast input to
 * BindingOwner.ownerBindingA and returns the result.
 */
package app.bind;

import kotlin.jvm.functions.Function1;

public class OwnerBindingA implements Function1 {
   public final BindingOwner owner;
   public final BindingOwner.Binding binding;

   public OwnerBindingA(BindingOwner owner, BindingOwner.Binding binding) {
      this.owner = owner;
      this.binding = binding;
   }

   @Override
   public Object invoke(Object o) {
      return BindingOwner.ownerBindingA(this.owner, this.binding, o);
   }
}
