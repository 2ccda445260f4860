/*
 * Adds to the base type's licence type a fixed reason: the localized no-licence text, looked up
 * once when the bean is created.
 */
package com.fr.decision.webservice.bean.register.result;

import com.fr.locale.InterProviderFactory;

/**
 * The result when no licence is installed.
 */
public class RegisterResultNoneBean extends RegisterResultBean {

    private static final long serialVersionUID = 3049581726354019283L;

    private String reason = InterProviderFactory.getProvider().getLocText("Dec-Register_No_License");

    public String getReason() {
        return reason;
    }
}
