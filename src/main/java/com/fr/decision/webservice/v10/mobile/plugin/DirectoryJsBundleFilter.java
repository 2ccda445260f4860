/*
 * Accepts a mobile JS bundle handler only if it is a directory provider whose name equals the
 * entry style currently selected in the mobile configuration.
 */
package com.fr.decision.webservice.v10.mobile.plugin;

import com.fr.decision.config.mobile.MobileConfig;
import com.fr.decision.fun.mobile.MobileDirectoryProvider;
import com.fr.decision.fun.mobile.MobileJsBundleHandler;
import com.fr.stable.StringUtils;

public class DirectoryJsBundleFilter extends JsBundleFilter {

    @Override
    public boolean accept(MobileJsBundleHandler provider) {

        // Non-directory handlers are rejected before the configuration is read.
        if (!(provider instanceof MobileDirectoryProvider)) {
            return false;
        }
        String style = MobileConfig.getInstance().getSelectedEntryStyle();
        return StringUtils.equals(style, provider.name());
    }
}
