/*
 * Compares the machine code bound in a licence with this machine's code, and adds a failed pair to
 * the given list when they differ.
 */
package com.fr.decision.webservice.bean.register.result.fail.check;

import com.fr.decision.webservice.bean.register.result.fail.RegisterLocalPairInfo;
import com.fr.general.GeneralUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.regist.License;
import com.fr.stable.StringUtils;

import java.util.List;

/**
 * Sign 1: the licence is bound to another machine code than this machine's.
 */
public class LicMachineCodeMatchChecker implements LicMatchChecker {

    public static final int SIGN = 1;

    @Override
    public void check(License lic, List<RegisterLocalPairInfo> localInfoPairs) {
        String licCode = lic.getUUID();
        String localCode = GeneralUtils.getUUID();
        // A blank licence code is skipped. The compare ignores case, so "AB12" and "ab12" count as
        // equal and add nothing.
        if (StringUtils.isNotBlank(licCode) && !StringUtils.equalsIgnoreCase(licCode, localCode)) {
            localInfoPairs.add(new RegisterLocalPairInfo.Builder<String>(SIGN, licCode, localCode)
                    .match(false)
                    .reason(InterProviderFactory.getProvider().getLocText("Dec-Failed-Lic_Machine_Code_Not_Match"))
                    .build());
        }
    }
}
