// Stand-in for the platform's mark of a controller method that works on the database: DML calls run in a transaction, QUERY calls in a plain session.
package com.fr.stable.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the platform's mark of a controller method that works on the database: DML calls
 * run in a transaction, QUERY calls in a plain session.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DataOperatorAction {

    ActionType actionType() default ActionType.QUERY;

    enum ActionType {
        DML, QUERY
    }
}
