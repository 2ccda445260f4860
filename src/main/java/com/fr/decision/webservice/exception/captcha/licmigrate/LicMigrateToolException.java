package com.fr.decision.webservice.exception.captcha.licmigrate;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * Asked when the removal request carries no verification, or too many captcha tries were made: the removal has to be done with the migration tool.
 */
public class LicMigrateToolException extends IntelligenceRuntimeException {

    private static final long serialVersionUID = 1L;

    public LicMigrateToolException() {
        // Localized at construction like the other licence removal refusals; only code 21300082
        // tells this one apart.
        super(InterProviderFactory.getProvider().getLocText("Dec-Lic_Migration_Use_Tool"));
    }

    @Override
    public String errorCode() {
        return "21300082";
    }
}
