package com.fr.decision.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a call whose use is recorded as a management operation: its type, item and operation
 * locale keys, and whether the parameters are recorded too.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DecisionControllerLog {

    String type();

    String item();

    String operate();

    /**
     * Set false to record the type, item and operation of a call without its parameters.
     */
    boolean recordParam() default true;
}
