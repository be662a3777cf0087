/*
 * Stateless function that casts its input to CallableMemberDescriptor and returns
 * DescriptorMappers.descriptorName for it; the shared INSTANCE can serve every caller.
 */
package app.bind;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

public class DescriptorNameMapper implements Function1 {
   public static final DescriptorNameMapper INSTANCE = new DescriptorNameMapper();

   public DescriptorNameMapper() {
   }

   @Override
   public Object invoke(Object o) {
      return DescriptorMappers.descriptorName((CallableMemberDescriptor) o);
   }
}
