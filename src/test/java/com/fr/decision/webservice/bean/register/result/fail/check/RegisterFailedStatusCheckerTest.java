/*
 * Checks that RegisterFailedStatusChecker collects failure reasons from its registered checkers in
 * the order they were registered. When none of them adds a reason, the result is a single
 * non-matching entry with sign 11 and the format-not-match reason key. Both tests check the
 * license result that FRCoreContext gives for a one-byte array.
 */
package com.fr.decision.webservice.bean.register.result.fail.check;

import com.fr.decision.webservice.bean.register.result.fail.RegisterLocalPairInfo;
import com.fr.regist.FRCoreContext;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The mapping of failure signs to reasons: the checkers' own reasons in order, else sign 11.
 */
public class RegisterFailedStatusCheckerTest {

    @Test
    public void noReasonGivesFormatNotMatch() {
        RegisterFailedStatusChecker checker = new RegisterFailedStatusChecker();
        // The array holds a null entry, which registerAll must accept. The deadline checker adds
        // nothing for this license, so the fallback reason is used.
        checker.registerAll(new LicMatchChecker[]{null, new LicDeadlineMatchChecker()});
        List<RegisterLocalPairInfo> reasons = new ArrayList<RegisterLocalPairInfo>();
        checker.check(FRCoreContext.checkLicense(new byte[]{1}), reasons);
        assertEquals(1, reasons.size());
        assertEquals(11, reasons.get(0).getSign());
        assertFalse(reasons.get(0).isMatch());
        assertEquals("Dec-Failed-Lic_Format_Not_Match", reasons.get(0).getReason());
    }

    @Test
    public void checkersReasonsInOrder() {
        RegisterFailedStatusChecker checker = new RegisterFailedStatusChecker();
        // Each lambda checker adds one pair, with sign 1 and sign 3 respectively, so the order of
        // the list shows the order of the calls.
        checker.register((lic, pairs) -> pairs.add(new RegisterLocalPairInfo.Builder<String>(1, "a", "b").reason("first").build()));
        checker.register((lic, pairs) -> pairs.add(new RegisterLocalPairInfo.Builder<String>(3, "c", "d").reason("second").build()));
        List<RegisterLocalPairInfo> reasons = new ArrayList<RegisterLocalPairInfo>();
        checker.check(FRCoreContext.checkLicense(new byte[]{1}), reasons);
        assertEquals(2, reasons.size());
        assertEquals(1, reasons.get(0).getSign());
        assertEquals("first", reasons.get(0).getReason());
        assertEquals(3, reasons.get(1).getSign());
        // clear drops every checker, so the next check falls back to sign 11.
        checker.clear();
        reasons.clear();
        checker.check(FRCoreContext.checkLicense(new byte[]{1}), reasons);
        assertEquals(11, reasons.get(0).getSign());
    }
}
