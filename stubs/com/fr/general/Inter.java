// Stand-in for the platform's older locale text helper; hands on to the locale provider.
package com.fr.general;

import com.fr.locale.InterProviderFactory;

/**
 * Stand-in for the locale text helper.
 */
public class Inter {

    public static String getLocText(String key) {
        return InterProviderFactory.getProvider().getLocText(key);
    }
}
