/*
 * Builds a dynamic proxy for one interface that forwards each call to a target object by
 * reflection, with MethodHooks around it. The order is before, the call, then succeed; caught runs
 * on any throwable, and finished always runs last.
 */
package com.fr.decision.base.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyUtil {
    public static <T> T createProxy(Object proxiedObject, Class<T> cls, MethodHooks methodHooks) {
        return (T) Proxy.newProxyInstance(
                proxiedObject.getClass().getClassLoader(),
                new Class<?>[]{cls},
                new InvocationHandlerImpl(proxiedObject, methodHooks)
        );
    }

    private static class InvocationHandlerImpl implements InvocationHandler {
        private Object proxied;
        private MethodHooks methodHooks;

        InvocationHandlerImpl(Object proxied, MethodHooks methodHooks) {
            this.proxied = proxied;
            this.methodHooks = methodHooks;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Looks up the target's public method by the interface method's name and parameter
                // types, so the target needs a matching public method. A failed lookup still
                // reaches caught and finished, though before never ran.
                Method originMethod = proxied.getClass().getMethod(method.getName(), method.getParameterTypes());


                methodHooks.before(proxy, method, args);
                Object result = originMethod.invoke(proxied, args);
                // If succeed throws after a successful call, caught still runs for that call.
                methodHooks.succeed(proxy, method, args);
                return result;
            } catch (Throwable throwable) {
                methodHooks.caught(proxy, method, args);
                // Unwraps one level of cause, so an exception thrown by the target surfaces as
                // itself rather than as InvocationTargetException.
                Throwable t = throwable.getCause();
                throw t == null ? throwable : t;
            } finally {
                methodHooks.finished(proxy, method, args);
            }
        }
    }

    public interface MethodHooks {
        void before(Object proxy, Method method, Object[] args) throws Throwable;

        void succeed(Object proxy, Method method, Object[] args) throws Throwable;

        void caught(Object proxy, Method method, Object[] args) throws Throwable;

        void finished(Object proxy, Method method, Object[] args) throws Throwable;
    }
}
