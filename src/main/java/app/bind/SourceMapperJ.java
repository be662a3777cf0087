/*
 * Stateless shared function: casts its input to TypeSnapshot and returns
 * DescriptorMappers.mapSource for it.
 */
package app.bind;

import kotlin.jvm.functions.Function1;

import types.TypeSnapshot;

public class SourceMapperJ implements Function1 {
   public static final SourceMapperJ INSTANCE = new SourceMapperJ();

   public SourceMapperJ() {
   }

   @Override
   public Object invoke(Object o) {
      return DescriptorMappers.mapSource((TypeSnapshot) o);
   }
}
