package com.fr.decision.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a resource or call that only a logged-in user who may visit the management module
 * {@link #refer()} may use; {@code required = false} lifts the check.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface VisitRefer {

    // The management module the user must be able to visit. It is empty unless the use names one.
    String refer() default "";

    boolean required() default true;
}
