package com.fr.decision.config;

import net.sf.cglib.proxy.Enhancer;

/**
 * Creates subclass proxies whose calls go through a ConfigInterceptor.
 */
public class Proxys {

    /**
     * Builds a runtime subclass of the instance's class, so every call on the result goes through
     * a ConfigInterceptor wrapping that instance.
     */
    public static <T> T getProxy(T instance) {
        assert instance != null;
        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(instance.getClass());
        enhancer.setCallback(new ConfigInterceptor(instance));
        // The assertion runs only with -ea. Without it a null instance fails at getClass()
        // instead.
        return (T) enhancer.create();
    }

}
