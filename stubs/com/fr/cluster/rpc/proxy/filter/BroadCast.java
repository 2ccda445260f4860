// Stand-in for the platform's cluster call marker: a call that every node of the cluster runs.
package com.fr.cluster.rpc.proxy.filter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the platform's cluster call marker: a call that every node of the cluster runs. There
 * is one node here, so the call runs where it is made.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BroadCast {
}
