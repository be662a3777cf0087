/*
 * InvocationHandler that stores a type, a map, pre and post CallContext values and interceptors,
 * and routes every proxied call to ProxySupport.handleInvocation.
 */
package app.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import lang.CallContext;

public class ProxyHandler implements InvocationHandler {
   public final Class type;
   public final Map map;
   public final CallContext preInterceptor;
   public final CallContext postInterceptor;
   public final List interceptors;

   public ProxyHandler(Class type, Map map, CallContext preInterceptor, CallContext postInterceptor, List interceptors) {
      this.type = type;
      this.map = map;
      this.preInterceptor = preInterceptor;
      this.postInterceptor = postInterceptor;
      this.interceptors = interceptors;
   }

   @Override
   public Object invoke(Object proxy, Method method, Object[] args) {
      // Stored state goes first, then proxy, method and args unchanged; args is null when the
      // interface method takes no arguments.
      return ProxySupport.handleInvocation(this.type, this.map, this.preInterceptor, this.postInterceptor, this.interceptors, proxy, method, args);
   }
}
