package com.fr.decision.config;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import java.lang.reflect.Method;

/**
 * Hands every call on a config proxy made by {@link Proxys} to the config instance it wraps.
 */
public class ConfigInterceptor implements MethodInterceptor {

    private final Object instance;

    public ConfigInterceptor(Object instance) {
        this.instance = instance;
    }

    @Override
    public Object intercept(Object proxy, Method method, Object[] args, MethodProxy methodProxy) throws Throwable {
        // Invokes the class's own method on the wrapped instance, not on the proxy. The instance's
        // state is used, and the call does not come back through this interceptor.
        return methodProxy.invoke(instance, args);
    }
}
