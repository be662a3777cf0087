/*
 * Captures an Owner; each invoke casts its input to CallableMemberDescriptor and returns
 * DescriptorMappers.ownerDescriptor for that owner and descriptor, so one owner maps many
 * descriptors.
 */
package app.bind;

import descriptors.Owner;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

public class OwnerDescriptorMapper implements Function1 {
   public final Owner owner;

   public OwnerDescriptorMapper(Owner owner) {
      this.owner = owner;
   }

   @Override
   public Object invoke(Object o) {
      return DescriptorMappers.ownerDescriptor(this.owner, (CallableMemberDescriptor) o);
   }
}
