package com.fr.decision.webservice.bean.plugin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fr.decision.webservice.bean.BaseBean;

/**
 * The community account sign-in of the plug-in store as the page sends it: user name and password (Base64), or the user id and name of an account already signed in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginStoreLoginInfoBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String username;

    /**
     * Held exactly as sent, still Base64-encoded; this bean does not decode it.
     */
    private String password;

    /**
     * Any of the three fields may be null; unknown JSON fields are dropped on reading.
     */
    private String uid;

    public PluginStoreLoginInfoBean() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
