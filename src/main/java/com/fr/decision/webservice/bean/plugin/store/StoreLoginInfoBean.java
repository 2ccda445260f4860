package com.fr.decision.webservice.bean.plugin.store;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The answer to a store sign-in: the sign-in tag (0 signed in, -4 no connection, -5 nothing given, else the refusal code), the account name and its user id.
 */
public class StoreLoginInfoBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a string, so the tag codes come as text such as "0" or "-4", not as numbers.
     */
    private String loginTag;

    private String username;

    /**
     * Stays 0 when never set.
     */
    private int uuid;

    public StoreLoginInfoBean() {
    }

    public String getLoginTag() {
        return loginTag;
    }

    public void setLoginTag(String loginTag) {
        this.loginTag = loginTag;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }
}
