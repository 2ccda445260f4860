package com.fr.decision.webservice.bean.register.result;

import com.fr.base.regist.LicenseConfigManager;
import com.fr.decision.webservice.bean.BaseBean;

/**
 * The base of a licence result: the way the licence is had (file, dongle, public or private cloud)
 * when the result was made.
 */
public class RegisterResultBean extends BaseBean {

    private static final long serialVersionUID = -2093847561029384756L;

    /**
     * Read from the licence settings when the bean is made, so a later change of the settings does
     * not reach it.
     */
    private int type = LicenseConfigManager.getInstance().getType().toInt();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
