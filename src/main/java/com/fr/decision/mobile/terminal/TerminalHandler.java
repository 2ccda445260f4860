package com.fr.decision.mobile.terminal;

import com.fr.stable.web.Device;

import javax.servlet.http.HttpServletRequest;

/**
 * The kind of client a request comes from: a browser on a computer, a browser on a phone, or the
 * mobile app (its User-Agent carries "DecisionApp").
 */
public enum TerminalHandler {
    PC,
    H5,
    APP;

    public static TerminalHandler getTerminal(HttpServletRequest req, Device device) {
        // The app mark is checked before the device, so the app on a phone is APP, not H5. A
        // missing device counts as PC.
        String agent = req == null ? null : req.getHeader("User-Agent");
        if (agent != null && agent.contains("DecisionApp")) {
            return APP;
        }
        return device != null && device.isMobile() ? H5 : PC;
    }
}
