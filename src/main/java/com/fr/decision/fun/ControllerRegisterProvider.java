/*
 * Plugin hook that supplies extra controller classes to register.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.Mutable;

public interface ControllerRegisterProvider extends Mutable {

    String XML_TAG = "ControllerRegisterProvider";

    int CURRENT_LEVEL = 1;

    Class<?>[] getControllers();
}
