package com.fr.decision.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a call whose change makes caches stale: once the call has run without failing, the caches
 * of the classes named are cleared.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DecisionCacheRefresh {

    // The classes whose caches are cleared. RUNTIME retention is what lets this list be read while
    // the program runs.
    Class<?>[] cacheClass();
}
