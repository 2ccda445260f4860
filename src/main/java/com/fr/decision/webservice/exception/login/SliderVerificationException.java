package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal of a login that needs a solved slider and came without one (error code 21300035).
 */
public class SliderVerificationException extends IntelligenceLocalizedException {

    public SliderVerificationException() {
        // The key is both message and locale key; code 21300035 marks this refusal.
        super("Dec-Error_Slider_Verification_Required", "Dec-Error_Slider_Verification_Required");
    }

    @Override
    public String errorCode() {
        return "21300035";
    }
}
