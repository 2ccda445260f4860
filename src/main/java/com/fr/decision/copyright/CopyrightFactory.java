package com.fr.decision.copyright;

import com.fr.locale.InterProviderFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The copyright lines of the login page, in the language of the client.
 */
public class CopyrightFactory {

    /**
     * No instances; static methods only.
     */
    private CopyrightFactory() {
    }

    public static Map<String, String> getDefaultCopyrightInfo() {
        return getPlatformCopyrightInfoByLanguage(Locale.getDefault().getLanguage());
    }

    public static Map<String, String> getPlatformCopyrightInfoByLanguage(String language) {
        // A null language becomes the empty string, because the Locale constructor throws on null.
        Locale locale = new Locale(language == null ? "" : language);
        Map<String, String> result = new HashMap<String, String>();
        result.put("copyright", InterProviderFactory.getProvider().getLocText("Dec-Platform_Copyright", locale));
        return result;
    }
}
