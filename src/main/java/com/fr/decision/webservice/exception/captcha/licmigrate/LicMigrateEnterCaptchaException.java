package com.fr.decision.webservice.exception.captcha.licmigrate;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * Asked when a licence in force is to be removed: the removal captcha has to be entered (it is missing or wrong).
 */
public class LicMigrateEnterCaptchaException extends IntelligenceRuntimeException {

    private static final long serialVersionUID = 1L;

    public LicMigrateEnterCaptchaException() {
        // The message is localized once, when the exception is built, in the locale the provider
        // gives then.
        super(InterProviderFactory.getProvider().getLocText("Dec-Lic_Migration_Enter_Captcha"));
    }

    @Override
    public String errorCode() {
        return "21300081";
    }
}
