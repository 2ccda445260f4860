// Stand-in for the platform's licence function point: a function that a licence may hold.
package com.fr.regist;

/**
 * Stand-in for a licence function point: its marker, the locale key of its name, and whether the
 * installed licence holds it.
 */
public interface FunctionPoint {

    long getMarker();

    String getLocaleKey();

    /**
     * Whether the installed, accepted licence holds this function.
     */
    boolean isSupport();
}
