/*
 * Defers ProxySupport.supplyMap on the captured map until invoked, and calls it again on every
 * invoke.
 */
package app.proxy;

import java.util.Map;

import kotlin.jvm.functions.Function0;

public class MapSupplier implements Function0 {
   public final Map map;

   public MapSupplier(Map map) {
      this.map = map;
   }

   @Override
   public Object invoke() {
      return ProxySupport.supplyMap(this.map);
   }
}
