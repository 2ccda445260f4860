/*
 * Groups the three parts the register page shows into one serializable value. The constructor is
 * the only way to set them, since there are no setters.
 */
package com.fr.decision.webservice.bean.register;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.stable.version.ProductVersion;

import java.util.List;

/**
 * The register page's info: the licence state, the licence settings with this machine's facts,
 * and the product versions.
 */
public class RegisterBean extends BaseBean {

    private static final long serialVersionUID = 4502918374650192837L;

    private RegisterStatusBean registerStatus;

    private RegisterConfigBean registerConfig;

    private List<ProductVersion> versions;

    /**
     * Keeps the given references as they are, nulls included. The versions list is assigned, not
     * copied, so later changes the caller makes to it show through getVersions.
     */
    public RegisterBean(RegisterStatusBean registerStatus, RegisterConfigBean registerConfig, List<ProductVersion> versions) {
        this.registerStatus = registerStatus;
        this.registerConfig = registerConfig;
        this.versions = versions;
    }

    public RegisterStatusBean getRegisterStatus() {
        return registerStatus;
    }

    public RegisterConfigBean getRegisterConfig() {
        return registerConfig;
    }

    public List<ProductVersion> getVersions() {
        return versions;
    }
}
