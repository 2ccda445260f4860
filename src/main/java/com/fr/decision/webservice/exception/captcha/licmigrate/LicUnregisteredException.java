package com.fr.decision.webservice.exception.captcha.licmigrate;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * Thrown when a licence is to be removed but none is in force (no licence, a trial or a temporary one).
 */
public class LicUnregisteredException extends IntelligenceRuntimeException {

    private static final long serialVersionUID = 1L;

    public LicUnregisteredException() {
        // Localized at construction; code 21300083 marks removal with no licence in force.
        super(InterProviderFactory.getProvider().getLocText("Dec-Lic_Migration_Unregistered"));
    }

    @Override
    public String errorCode() {
        return "21300083";
    }
}
