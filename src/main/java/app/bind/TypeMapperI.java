/*
 * Stateless shared function: casts its input to TypeSnapshot and returns DescriptorMappers.mapType
 * for it.
 */
package app.bind;

import kotlin.jvm.functions.Function1;

import types.TypeSnapshot;

public class TypeMapperI implements Function1 {
   public static final TypeMapperI INSTANCE = new TypeMapperI();

   public TypeMapperI() {
   }

   @Override
   public Object invoke(Object o) {
      return DescriptorMappers.mapType((TypeSnapshot) o);
   }
}
