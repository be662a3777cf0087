/*
 * Builds a map from each Handler's Class to its TypeHandler once, at construction; the nested
 * Handler class pairs a type with its handler.
 */
package app.dispatch;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import handling.TypeHandler;

public class HandlerRegistry {
   public final Map handlers;

   public HandlerRegistry(Set handlers) {
      this.handlers = new HashMap<>();

      for (Handler handler : (Set<Handler>) handlers) {
         // When two handlers share a type, put overwrites the earlier entry, so the last one in
         // the Set's iteration order wins.
         this.handlers.put(handler.getType(), handler.getHandler());
      }

   }

   public static class Handler {
      public final Class type;
      public final TypeHandler handler;

      public Handler(Class type, TypeHandler handler) {
         this.type = type;
         this.handler = handler;
      }

      public final TypeHandler getHandler() {
         return this.handler;
      }

      public final Class getType() {
         return this.type;
      }
   }
}
