/*
 * Stateless shared function that casts its input to Map.Entry and returns ProxySupport.mapEntry
 * for it.
 */
package app.proxy;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public class EntryMapper implements Function1 {
   public static final EntryMapper INSTANCE = new EntryMapper();

   public EntryMapper() {
   }

   @Override
   public Object invoke(Object o) {
      return ProxySupport.mapEntry((Map.Entry) o);
   }
}
