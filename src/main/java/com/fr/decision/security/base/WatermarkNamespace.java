package com.fr.decision.security.base;

import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The values a watermark text may name for one request: fine_username (the logged-in user, from
 * the header token, else the cookie token), fine_ip (the client address) and fine_date (today,
 * yyyy-MM-dd).
 */
public class WatermarkNamespace {

    public static final String USERNAME = "fine_username";

    public static final String IP = "fine_ip";

    public static final String DATE = "fine_date";

    private WatermarkNamespace() {
    }

    /**
     * A new calculator is built per request, so the user, address and date always belong to that
     * request and are never shared between requests.
     */
    public static Calculator createCalculator(HttpServletRequest req) {
        Calculator calculator = Calculator.createCalculator();
        String username = LoginService.getInstance().getCurrentUserNameFromRequest(req);
        // The header token is tried first; only an empty name from it falls back to the cookie
        // token.
        if (StringUtils.isEmpty(username)) {
            username = LoginService.getInstance().getCurrentUserNameFromRequestCookie(req);
        }
        calculator.set(USERNAME, username);
        calculator.set(IP, req.getRemoteAddr());
        // A new SimpleDateFormat per call, since that class is not thread-safe; the date uses the
        // server's default time zone.
        calculator.set(DATE, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return calculator;
    }
}
