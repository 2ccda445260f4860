/*
 * Compares the app name in a licence with the local compatible app name, and records a mismatch as
 * a failed pair in the given list.
 */
package com.fr.decision.webservice.bean.register.result.fail.check;

import com.fr.base.regist.LicenseInfoUtils;
import com.fr.decision.webservice.bean.register.result.fail.RegisterLocalPairInfo;
import com.fr.locale.InterProviderFactory;
import com.fr.regist.License;
import com.fr.stable.StringUtils;

import java.util.List;

/**
 * Sign 2: the licence is issued for another app name than this installation's.
 */
public class LicAppNameMatchChecker implements LicMatchChecker {

    public static final int SIGN = 2;

    @Override
    public void check(License lic, List<RegisterLocalPairInfo> localInfoPairs) {
        String licName = lic.getAppName();
        String localName = LicenseInfoUtils.getLicCompatibleAppName();
        // A blank licence name is not checked and adds no pair. Otherwise the compare is
        // case-sensitive, so "App" against "app" adds a pair with match false.
        if (StringUtils.isNotBlank(licName) && !StringUtils.equals(licName, localName)) {
            localInfoPairs.add(new RegisterLocalPairInfo.Builder<String>(SIGN, licName, localName)
                    .match(false)
                    .reason(InterProviderFactory.getProvider().getLocText("Dec-Failed-Lic_App_Name_Not_Match"))
                    .build());
        }
    }
}
