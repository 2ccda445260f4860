/*
 * Checks SMSService in a fresh decision.home. Turning the SMS switch on reaches MarketConfig, yet
 * getSMSInfo reports both support and open as false and isSMSAvailable is false. The switch is
 * then turned off again. A test message returns code "failed" with a message that the gateway is
 * not available. An immediate second test call is stopped by the API call limiter.
 */
package com.fr.decision.webservice.v10.sms;

import com.fr.config.MarketConfig;
import com.fr.decision.webservice.utils.DecisionAPICallLimiterUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The SMS jobs through SMSService: the SMS switch is stored but stays off while the gateway
 * stand-in offers no SMS, and a test message is refused with the stand-in's answer.
 */
public class SMSServiceTest {

    @BeforeClass
    public static void home() throws Exception {
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
    }

    @Test
    public void smsConfigStoredButUnsupported() throws Exception {
        SMSService.getInstance().setSMSConfig(true);
        // The stored switch follows the setter even though the info below still reports SMS as not
        // open.
        assertTrue(MarketConfig.getInstance().isSMSOpen());
        Map<String, Object> info = SMSService.getInstance().getSMSInfo();
        assertEquals(Boolean.FALSE, info.get("isSMSFuncSupport"));
        assertEquals(Boolean.FALSE, info.get("isSMSOpen"));
        assertFalse(SMSService.getInstance().isSMSAvailable());
        // Turns the switch off again, so the stored config ends where it started.
        SMSService.getInstance().setSMSConfig(false);
        assertFalse(MarketConfig.getInstance().isSMSOpen());
    }

    @Test
    public void testMessageRefusedThenLimited() throws Exception {
        Map<String, Object> result = SMSService.getInstance().smsTest("13800000000");
        assertEquals("failed", result.get("code"));
        assertEquals("The SMS gateway is not available", result.get("message"));
        try {
            // The second call for the same number comes right after the first. The test expects it
            // to throw APICallLimitException instead of returning a result.
            SMSService.getInstance().smsTest("13800000000");
            fail("a second test message within the interval is refused");
        } catch (DecisionAPICallLimiterUtils.APICallLimitException expected) {
        }
    }
}
