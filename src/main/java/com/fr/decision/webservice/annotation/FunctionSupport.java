package com.fr.decision.webservice.annotation;

import com.fr.license.function.VT4FR;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a resource or call that needs a licence holding {@link #function()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface FunctionSupport {

    // There is no default, so every use must name the licence function it needs.
    VT4FR function();
}
