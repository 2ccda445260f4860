package com.fr.decision.webservice.annotation;

import com.fr.decision.webservice.v10.login.TokenResource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a resource or call that only a logged-in user may use; the login token is read from
 * {@link #tokenResource()} (the Authorization header unless named); {@code required = false} opens
 * the call to everyone.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface LoginStatusChecker {

    TokenResource tokenResource() default TokenResource.HEADER;

    // Defaults to true, so a bare use of the annotation demands a login. Set it false only for
    // calls that must be open to every caller.
    boolean required() default true;
}
