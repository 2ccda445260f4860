package com.fr.decision.webservice.bean.config;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * One login page that can be chosen for the login appearance: its id and its name.
 */
public class LoginPageBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields start null; the serial version above stays fixed while the serialized form is
     * compatible.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
