/*
 * Checks SecurityService against a SystemContext that is set up once per class on a new HSQLDB
 * in-memory database and reset afterwards. Settings are written through the service and read back:
 * the security headers and the rate limit. Blocked addresses are added through the context's
 * controller, then paged and deleted through the service. A watermark is stored with formula text
 * and parsed against a request. Watermark gaps below the minimum are refused without changing the
 * stored values.
 */
package com.fr.decision.webservice.v10.security;

import com.fr.decision.config.WatermarkConfig;
import com.fr.decision.security.WatermarkTextType;
import com.fr.decision.security.entity.BlockIpEntity;
import com.fr.decision.system.SystemContext;
import com.fr.decision.webservice.bean.security.AccessControlBean;
import com.fr.decision.webservice.bean.security.SecurityBean;
import com.fr.decision.webservice.bean.security.WatermarkBean;
import com.fr.decision.webservice.exception.security.WatermarkConfigOutOfRangeException;
import com.fr.security.JwtUtils;
import com.fr.security.WebSecurityConfig;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.option.DBOption;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The security jobs through SecurityService: the security headers, the rate limit, the blocked
 * addresses the system context keeps, and the watermark with its range rule.
 */
public class SecurityServiceTest {

    /**
     * The tests share one service instance and one context, so state written by one test, such as
     * the stored watermark, stays for later tests.
     */
    private final SecurityService service = SecurityService.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
        // The context is reset before init, so any context left by an earlier class is not reused.
        // nanoTime makes the database name different on each run.
        SystemContext.reset();
        DBOption option = new DBOption();
        option.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
        option.setUrl("jdbc:hsqldb:mem:security" + System.nanoTime());
        option.setUsername("SA");
        option.setPassword("");
        SystemContext.getInstance().init(new ContextOption(new DBProvider(option)));
    }

    @AfterClass
    public static void stop() {
        // Resets the shared context after the class, so later classes start without it.
        SystemContext.reset();
    }

    @Test
    public void securityHeaders() {
        SecurityBean bean = service.getSecurityBean();
        // The current value is flipped, so reading it back proves that this write took effect
        // whatever the starting state was.
        boolean headers = bean.isHttpHeadersEnabled();
        bean.setHttpHeadersEnabled(!headers);
        bean.setFrameOptionsEnabled(true);
        bean.setCacheControlEnabled(true);
        bean.setSecurityCookieEnabled(true);
        service.setSecurityBean(bean);
        SecurityBean read = service.getSecurityBean();
        assertEquals(!headers, read.isHttpHeadersEnabled());
        assertTrue(read.isFrameOptionsEnabled() && read.isCacheControlEnabled() && read.isSecurityCookieEnabled());
        // The test never turns on XSS protection, so it is expected to read back false.
        assertFalse(read.isXssProtectionEnabled());
        // The original header setting is restored. WebSecurityConfig must show it afterwards, so
        // setSecurityBean writes through to that config.
        bean.setHttpHeadersEnabled(headers);
        bean.setCacheControlEnabled(false);
        service.setSecurityBean(bean);
        assertEquals(headers, WebSecurityConfig.getInstance().isHttpHeadersEnabled());
    }

    @Test
    public void rateLimit() {
        AccessControlBean bean = new AccessControlBean();
        bean.setRateLimitCount(30);
        bean.setRateLimitUnitTime(5);
        bean.setRateLimitEnabled(true);
        // 30 requests per unit time of 5, with the limit switched on. All three values must read
        // back unchanged.
        service.setAccessControlBean(bean);
        AccessControlBean read = service.getAccessControlBean();
        assertEquals(30, read.getRateLimitCount());
        assertEquals(5, read.getRateLimitUnitTime());
        assertTrue(read.isRateLimitEnabled());
    }

    @Test
    public void blockedIpsPagedAndDeleted() throws Exception {
        for (String ip : new String[]{"192.0.2.1", "192.0.2.2"}) {
            BlockIpEntity entity = new BlockIpEntity();
            entity.setIp(ip);
            // Both addresses go straight into the context's block IP controller, not through the
            // service.
            SystemContext.getInstance().getBlockIpController().add(entity);
        }
        // Page 1 with size 1 reports a total of 2 but holds one item. Deleting that item leaves a
        // total of 1 when read with size 10.
        Map<String, Object> page = service.getBlackIpList(1, 1);
        assertEquals(2L, page.get("total"));
        List<?> items = (List<?>) page.get("items");
        assertEquals(1, items.size());
        assertTrue(service.deleteBlockIp(((BlockIpEntity) items.get(0)).getId()));
        assertEquals(1L, service.getBlackIpList(1, 10).get("total"));
    }

    @Test
    public void watermarkSetReadAndParsed() throws Exception {
        WatermarkBean bean = watermark(120, 60);
        bean.setTextType(WatermarkTextType.FORMULA.value());
        // Formula text with ${fine_username} and ${fine_ip}. The stored bean keeps it unparsed.
        bean.setText("${fine_username} from ${fine_ip}");
        service.setWatermarkConfig(bean);
        WatermarkBean read = service.getWatermarkBean();
        assertTrue(read.isValid());
        assertEquals("#0000ff", read.getColor());
        assertEquals(120, read.getHorizontalGap());
        assertEquals("${fine_username} from ${fine_ip}", read.getText());
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.setRemoteAddr("192.0.2.9");
        req.addHeader("Authorization", "Bearer " + JwtUtils.createDefaultJWT("alice"));
        assertEquals("alice from 192.0.2.9", service.getParsedWatermarkBean(req).getText());
    }

    @Test
    public void watermarkGapBelowMinimumChangesNothing() {
        // A valid 150 by 80 watermark is stored first, so the check afterwards can show that the
        // refused calls changed nothing.
        service.setWatermarkConfig(watermark(150, 80));
        try {
            // 99 for the horizontal gap is refused with code "21300090". The accepted 120 and 150
            // and the refused 99 bound where the minimum lies.
            service.setWatermarkConfig(watermark(99, 80));
            fail("a horizontal gap of 99 is refused");
        } catch (WatermarkConfigOutOfRangeException e) {
            assertEquals("21300090", e.errorCode());
        }
        try {
            // 49 for the vertical gap is refused, while 60 and 80 are accepted elsewhere in this
            // class.
            service.setWatermarkConfig(watermark(150, 49));
            fail("a vertical gap of 49 is refused");
        } catch (WatermarkConfigOutOfRangeException expected) {
        }
        // The stored values are read from WatermarkConfig and from the service, and both still
        // give 150 and 80.
        assertEquals(150, WatermarkConfig.getInstance().getWatermarkData().getHorizontalGap());
        assertEquals(80, service.getWatermarkBean().getVerticalGap());
    }

    private static WatermarkBean watermark(int horizontalGap, int verticalGap) {
        WatermarkBean bean = new WatermarkBean();
        // Every helper bean is valid, blue, size 16 and of DEFAULT text type. The only differences
        // are the two gaps. Callers may change the text type afterwards.
        bean.setValid(true);
        bean.setColor("#0000ff");
        bean.setFontSize(16);
        bean.setTextType(WatermarkTextType.DEFAULT.value());
        bean.setHorizontalGap(horizontalGap);
        bean.setVerticalGap(verticalGap);
        return bean;
    }
}
