/*
 * Pairs a BindingOwner with a LookupScope; each invoke casts its input to BindingOwner.Binding and
 * returns BindingOwner.ownerScopeBindingD applied to all three values.
 */
package app.bind;

import kotlin.jvm.functions.Function1;

import lookup.LookupScope;

public class OwnerScopeBindingD implements Function1 {
   public final BindingOwner owner;
   public final LookupScope scope;

   public OwnerScopeBindingD(BindingOwner owner, LookupScope scope) {
      this.owner = owner;
      this.scope = scope;
   }

   @Override
   public Object invoke(Object o) {
      return BindingOwner.ownerScopeBindingD(this.owner, this.scope, (BindingOwner.Binding) o);
   }
}
