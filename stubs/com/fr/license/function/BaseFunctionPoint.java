// Stand-in for the platform's list of function points: every function a licence may hold.
package com.fr.license.function;

import com.fr.regist.FunctionPoint;

/**
 * Stand-in for the list of the platform's function points.
 */
public final class BaseFunctionPoint {

    private BaseFunctionPoint() {
    }

    public static FunctionPoint[] values() {
        return VT4FR.values();
    }
}
