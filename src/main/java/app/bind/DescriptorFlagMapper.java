/*
 * Stateless function that casts its input to CallableMemberDescriptor and returns
 * DescriptorMappers.descriptorFlag for it; the shared INSTANCE can serve every caller.
 */
package app.bind;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

public class DescriptorFlagMapper implements Function1 {
   public static final DescriptorFlagMapper INSTANCE = new DescriptorFlagMapper();

   public DescriptorFlagMapper() {
   }

   @Override
   public Object invoke(Object o) {
      return DescriptorMappers.descriptorFlag((CallableMemberDescriptor) o);
   }
}
