/*
 * Describes one logged-in client. The request constructors fill the IP, device and terminal from
 * the request. Name, user id, token and validity are set afterwards through setters. The three
 * request values have no setters, so they stay as they were when the bean was built.
 */
package com.fr.decision.webservice.bean.authentication;

import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.bean.BaseBean;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.stable.web.Device;

import javax.servlet.http.HttpServletRequest;

/**
 * A logged-in client: who, with which token, from where, on which device and terminal, and how
 * long the login lasts.
 */
public class LoginClientBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String username;
    private String userId;
    private String token;
    private int validity;
    private String ip;
    private Device device;
    private TerminalHandler terminal;

    public LoginClientBean() {
    }

    /**
     * Lets TerminalHandler.getTerminal work out the terminal from the request and device, then
     * delegates to the full constructor.
     */
    public LoginClientBean(HttpServletRequest req, Device device) {
        this(req, device, TerminalHandler.getTerminal(req, device));
    }

    public LoginClientBean(HttpServletRequest req, Device device, TerminalHandler terminal) {
        // The address comes from WebServiceUtils.getIpInfoFromRequest rather than being read from
        // the request here, so that method decides which address counts as the client's.
        this.ip = WebServiceUtils.getIpInfoFromRequest(req);
        this.device = device;
        this.terminal = terminal;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getIp() {
        return ip;
    }

    public Device getDevice() {
        return device;
    }

    public TerminalHandler getTerminal() {
        return terminal;
    }
}
