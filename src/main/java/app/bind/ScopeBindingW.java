/*
 * Captures a RuleScope; invoke casts its input to an Option and returns
 * BindingFunctions.scopeBindingW for that scope and option.
 */
package app.bind;

import kotlin.jvm.functions.Function1;

import rules.RuleScope;

public class ScopeBindingW implements Function1 {
   public final RuleScope scope;

   public ScopeBindingW(RuleScope scope) {
      this.scope = scope;
   }

   @Override
   public Object invoke(Object o) {
      return BindingFunctions.scopeBindingW(this.scope, (BindingBuilder.Section.Option) o);
   }
}
