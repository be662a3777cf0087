/*
 * Stateless shared function: casts its input to ParamInfo and returns
 * ReflectionSupport.mapDescriptor for it.
 */
package app.proxy;

import descriptors.ParamInfo;

import kotlin.jvm.functions.Function1;

public class DescriptorMapper implements Function1 {
   public static final DescriptorMapper INSTANCE = new DescriptorMapper();

   public DescriptorMapper() {
   }

   @Override
   public Object invoke(Object o) {
      return ReflectionSupport.mapDescriptor((ParamInfo) o);
   }
}
