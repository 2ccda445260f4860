/*
 * Reads and writes the web security flags, rate-limit access control, the blocked IP list and the
 * watermark configuration, converting between stored configuration and the beans used by the web
 * layer. A shared instance is obtained through getInstance. Each setter applies its writes inside
 * Configurations.update with a worker bound to the configuration class it changes, and the
 * watermark setter checks the gaps before writing anything. Watermark colours travel as "#rrggbb"
 * strings, produced by colorToString and parsed back in setWatermarkConfig. Watermark text can be
 * evaluated per request through a calculator.
 */
package com.fr.decision.webservice.v10.security;

import com.fr.decision.config.WatermarkConfig;
import com.fr.decision.security.WatermarkData;
import com.fr.decision.security.WatermarkTextType;
import com.fr.decision.security.WebSecurityContext;
import com.fr.decision.security.base.WatermarkNamespace;
import com.fr.decision.security.entity.BlockIpEntity;
import com.fr.decision.system.SystemContext;
import com.fr.decision.webservice.bean.security.AccessControlBean;
import com.fr.decision.webservice.bean.security.SecurityBean;
import com.fr.decision.webservice.bean.security.WatermarkBean;
import com.fr.decision.webservice.exception.security.WatermarkConfigOutOfRangeException;
import com.fr.script.Calculator;
import com.fr.security.WebSecurityConfig;
import com.fr.stable.query.data.DataList;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SecurityService {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SecurityService instance;

    /**
     * Creates the shared instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static SecurityService getInstance() {
        if (instance == null) {
            synchronized (SecurityService.class) {
                if (instance == null) {
                    instance = new SecurityService();
                }
            }
        }
        return instance;
    }

    public SecurityService() {
    }

    /**
     * Copies each of the nine security flags from WebSecurityConfig into a fresh bean.
     */
    public SecurityBean getSecurityBean() {
        SecurityBean securityBean = new SecurityBean();
        securityBean.setSecurityCookieEnabled(WebSecurityConfig.getInstance().isSecurityCookieEnabled());
        securityBean.setFileVerificationEnabled(WebSecurityConfig.getInstance().isFileVerificationEnabled());
        securityBean.setRemoteEvaluateLimitEnabled(WebSecurityConfig.getInstance().isRemoteEvaluateLimitEnabled());
        securityBean.setHttpHeadersEnabled(WebSecurityConfig.getInstance().isHttpHeadersEnabled());
        securityBean.setContentSecurityPolicyEnabled(WebSecurityConfig.getInstance().isContentSecurityPolicyEnabled());
        securityBean.setContentTypeOptionsEnabled(WebSecurityConfig.getInstance().isContentTypeOptionsEnabled());
        securityBean.setCacheControlEnabled(WebSecurityConfig.getInstance().isCacheControlEnabled());
        securityBean.setFrameOptionsEnabled(WebSecurityConfig.getInstance().isFrameOptionsEnabled());
        securityBean.setXssProtectionEnabled(WebSecurityConfig.getInstance().isXssProtectionEnabled());
        return securityBean;
    }

    /**
     * The bean is final so the anonymous worker can still read it when Configurations.update runs
     * the worker against WebSecurityConfig.
     */
    public void setSecurityBean(final SecurityBean securityBean) {
        Configurations.update(new WorkerAdaptor(WebSecurityConfig.class) {
            @Override
            public void run() {
                WebSecurityConfig.getInstance().setSecurityCookieEnabled(securityBean.isSecurityCookieEnabled());
                WebSecurityConfig.getInstance().setFileVerificationEnabled(securityBean.isFileVerificationEnabled());
                WebSecurityConfig.getInstance().setRemoteEvaluateLimitEnabled(securityBean.isRemoteEvaluateLimitEnabled());
                WebSecurityConfig.getInstance().setHttpHeadersEnabled(securityBean.isHttpHeadersEnabled());
                WebSecurityConfig.getInstance().setFrameOptionsEnabled(securityBean.isFrameOptionsEnabled());
                WebSecurityConfig.getInstance().setXssProtectionEnabled(securityBean.isXssProtectionEnabled());
                WebSecurityConfig.getInstance().setContentSecurityPolicyEnabled(securityBean.isContentSecurityPolicyEnabled());
                WebSecurityConfig.getInstance().setContentTypeOptionsEnabled(securityBean.isContentTypeOptionsEnabled());
                WebSecurityConfig.getInstance().isCacheControlEnabled(securityBean.isCacheControlEnabled());
            }
        });
    }

    /**
     * Exposes the rate-limit count, its unit time and whether limiting is enabled.
     */
    public AccessControlBean getAccessControlBean() {
        AccessControlBean bean = new AccessControlBean();
        bean.setRateLimitCount(WebSecurityConfig.getInstance().getRateLimitCount());
        bean.setRateLimitUnitTime(WebSecurityConfig.getInstance().getRateLimitUnitTime());
        bean.setRateLimitEnabled(WebSecurityConfig.getInstance().getRateLimitEnabled());
        return bean;
    }

    /**
     * Same update pattern as setSecurityBean, applied to the three rate-limit values.
     */
    public void setAccessControlBean(final AccessControlBean bean) {
        Configurations.update(new WorkerAdaptor(WebSecurityConfig.class) {
            public void run() {
                WebSecurityConfig.getInstance().setRateLimitCount(bean.getRateLimitCount());
                WebSecurityConfig.getInstance().setRateLimitUnitTime(bean.getRateLimitUnitTime());
                WebSecurityConfig.getInstance().setRateLimitEnabled(bean.isRateLimitEnabled());
            }
        });
    }

    /**
     * Fetches one page of blocked IPs from WebSecurityContext. Returns that page's items, the
     * total count across all pages, and the requested page number echoed back.
     */
    public Map<String, Object> getBlackIpList(int page, int count) throws Exception {
        Map<String, Object> result = new HashMap<>(count);
        DataList<BlockIpEntity> blockIps = WebSecurityContext.getInstance().getBlockIps(page, count);
        result.put("items", blockIps.getList());
        result.put("total", blockIps.getTotalCount());
        result.put("page", page);
        return result;
    }

    public boolean deleteBlockIp(String id) throws Exception {
        BlockIpEntity blockIp = SystemContext.getInstance().getBlockIpController().getById(id);
        if (blockIp == null) {
            return false;
        }
        SystemContext.getInstance().getBlockIpController().remove(id);
        // The entity is read before it is removed so its IP can still be dropped from the
        // in-memory block list; an unknown id returns false above.
        WebSecurityContext.getInstance().removeBlockIp(blockIp.getIp());
        return true;
    }

    /**
     * Smallest accepted watermark spacing: setWatermarkConfig rejects a bean whose horizontal gap
     * is under 100 or whose vertical gap is under 50.
     */
    private static final int MIN_HORIZONTALGAP = 100;
    private static final int MIN_VERTICALGAP = 50;

    /**
     * Builds the bean from stored data, turning the colour into a "#rrggbb" string and the text
     * type into its value. The text is returned unevaluated.
     */
    public WatermarkBean getWatermarkBean() {
        WatermarkBean bean = new WatermarkBean();
        WatermarkData data = WatermarkConfig.getInstance().getWatermarkData();

        bean.setValid(WatermarkConfig.getInstance().isValid());
        bean.setColor(colorToString(data.getColor()));
        bean.setFontSize(data.getFontSize());
        bean.setText(data.getText());
        bean.setTextType(data.getTextType().value());
        bean.setHorizontalGap(data.getHorizontalGap());
        bean.setVerticalGap(data.getVerticalGap());

        return bean;
    }

    /**
     * The check runs first inside the update, so a horizontal gap of 80 throws
     * WatermarkConfigOutOfRangeException before any field is written, whatever the vertical gap. A
     * fresh WatermarkData replaces the stored one, so every field comes from the bean except the
     * text, which is handled below.
     */
    public void setWatermarkConfig(final WatermarkBean bean) {
        Configurations.update(new WorkerAdaptor(WatermarkConfig.class) {
            public void run() {
                int horizontalGap = bean.getHorizontalGap();
                int verticalGap = bean.getVerticalGap();
                if (horizontalGap < MIN_HORIZONTALGAP || verticalGap < MIN_VERTICALGAP) {
                    throw new WatermarkConfigOutOfRangeException();
                }
                WatermarkData data = new WatermarkData();
                // Drops the first character and parses the rest as hex. For example, "#ff0000"
                // gives 0xff0000, which is red 255 with green and blue 0. Digits that are not hex
                // make Integer.parseInt throw NumberFormatException.
                Color color = new Color(Integer.parseInt(bean.getColor().substring(1), 16));

                data.setColor(color);
                data.setFontSize(bean.getFontSize());
                data.setHorizontalGap(horizontalGap);
                data.setVerticalGap(verticalGap);
                WatermarkTextType textType = WatermarkTextType.parse(bean.getTextType());
                data.setTextType(textType);
                //非公式类型时沿用已保存的文本
                if (textType != WatermarkTextType.FORMULA) {
                    data.setText(WatermarkConfig.getInstance().getWatermarkData().getText());
                } else {
                    data.setText(bean.getText());
                }
                // Validity and the new data are written together within the same update.
                WatermarkConfig.getInstance().setValid(bean.isValid());
                WatermarkConfig.getInstance().setWatermarkData(data);
            }
        });
    }

    /**
     * Reads the stored settings and evaluates their text for this request.
     */
    public WatermarkBean getParsedWatermarkBean(HttpServletRequest req) throws Exception {
        return parseWatermarkText(req, getWatermarkBean());
    }

    /**
     * Creates a calculator from the request and lets the parsed text type turn the stored text
     * into display text. The passed bean is changed in place and returned.
     */
    public WatermarkBean parseWatermarkText(HttpServletRequest req, WatermarkBean bean) throws Exception {
        Calculator c = WatermarkNamespace.createCalculator(req);
        String realText = WatermarkTextType.parse(bean.getTextType()).generateWaterMarkText(c, bean.getText());
        bean.setText(realText);
        return bean;
    }

    /**
     * Masks off the alpha byte and left-pads to six hex digits. For example, blue 0x0000ff gives
     * "ff", which is padded to "0000ff" and returned as "#0000ff", the form setWatermarkConfig
     * parses back.
     */
    private String colorToString(Color color) {
        StringBuilder hex = new StringBuilder(Integer.toHexString(color.getRGB() & 0xffffff));
        while (hex.length() < 6) {
            hex.insert(0, "0");
        }
        hex.insert(0, "#");
        return hex.toString();
    }
}
