/*
 * Captures a Class and a map and, each time it is invoked, returns ProxySupport.supplyTypeMap for
 * that pair.
 */
package app.proxy;

import java.util.Map;

import kotlin.jvm.functions.Function0;

public class TypeMapSupplier implements Function0 {
   public final Class type;
   public final Map map;

   public TypeMapSupplier(Class type, Map map) {
      this.type = type;
      this.map = map;
   }

   @Override
   public Object invoke() {
      return ProxySupport.supplyTypeMap(this.type, this.map);
   }
}
