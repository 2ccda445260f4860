package com.fr.decision.web.i18n;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * Writes the locale texts of the pages as a script: {@code Dec.i18n = {key: text, ...};}, in the
 * locale the browser asks for, from the platform's locale bundle.
 */
public class I18nTextGenerator {

    private static final String BUNDLE = "com/fr/decision/locale/decision";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public String generate(HttpServletRequest req) throws Exception {
        return generate(WebUtils.getLocale(req));
    }

    public String generate(Locale locale) throws Exception {
        // A TreeMap sorts the keys, so the same bundle always gives the same script text.
        TreeMap<String, String> texts = new TreeMap<String, String>();
        try {
            // ResourceBundle falls back along its usual locale chain. Only when no bundle is found
            // at all is the map left empty, giving {}.
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale);
            for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements(); ) {
                String key = keys.nextElement();
                texts.put(key, bundle.getString(key));
            }
        } catch (MissingResourceException ignore) {
            // no bundle: the pages show the keys
        }
        // window.Dec || {} keeps an existing Dec object and its other members. Jackson escapes the
        // texts as JSON strings.
        return "Dec = window.Dec || {};\nDec.i18n = " + MAPPER.writeValueAsString(texts) + ";\n";
    }
}
