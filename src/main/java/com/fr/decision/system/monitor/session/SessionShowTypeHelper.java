/*
 * Maps session op codes to localized display labels. The table is built once when the class loads,
 * and any unknown op falls back to the "page" label.
 */
package com.fr.decision.system.monitor.session;

import com.fr.locale.InterProviderFactory;

import java.util.HashMap;
import java.util.Map;

public class SessionShowTypeHelper {

    private static Map<String, String> sessionShowTypeMapping = new HashMap<String, String>();

    static {
        // Labels are resolved once here and stored as strings, so later locale changes do not
        // alter them.
        sessionShowTypeMapping.put("page", InterProviderFactory.getProvider().getLocText("Fine-Dec_Session_Show_Type_Page"));
        sessionShowTypeMapping.put("fr_form", InterProviderFactory.getProvider().getLocText("Fine-Dec_Session_Show_Type_Form"));
        sessionShowTypeMapping.put("view", InterProviderFactory.getProvider().getLocText("Fine-Dec_Session_Show_Type_View"));
        sessionShowTypeMapping.put("write", InterProviderFactory.getProvider().getLocText("Fine-Dec_Session_Show_Type_Write"));
        sessionShowTypeMapping.put("write_plus", InterProviderFactory.getProvider().getLocText("Fine-Dec_Session_Show_Type_New_Write"));
    }

    static String getSessionShowType(String op) {
        // A null or unlisted op, for example "report", fails containsKey and returns the "page"
        // label.
        return sessionShowTypeMapping.containsKey(op)? sessionShowTypeMapping.get(op) : sessionShowTypeMapping.get("page");
    }

}
