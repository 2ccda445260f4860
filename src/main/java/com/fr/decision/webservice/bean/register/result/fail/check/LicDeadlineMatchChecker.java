package com.fr.decision.webservice.bean.register.result.fail.check;

import com.fr.decision.webservice.bean.register.result.fail.RegisterLocalPairInfo;
import com.fr.locale.InterProviderFactory;
import com.fr.regist.License;

import java.util.List;

/**
 * Sign 3: the licence's end date has passed.
 */
public class LicDeadlineMatchChecker implements LicMatchChecker {

    public static final int SIGN = 3;

    @Override
    public void check(License lic, List<RegisterLocalPairInfo> localInfoPairs) {
        // Compared with currentTimeMillis, so the deadline is taken as milliseconds since the
        // epoch. A negative value is skipped like 0.
        long deadline = lic.deadline();
        long now = System.currentTimeMillis();
        // 0 means the licence states no end at all, so there is nothing to compare
        if (deadline > 0 && deadline < now) {
            // The time of the check is kept as the local value.
            localInfoPairs.add(new RegisterLocalPairInfo.Builder<Long>(SIGN, deadline, now)
                    .match(false)
                    .reason(InterProviderFactory.getProvider().getLocText("Dec-Failed-Lic_Expired"))
                    .build());
        }
    }
}
