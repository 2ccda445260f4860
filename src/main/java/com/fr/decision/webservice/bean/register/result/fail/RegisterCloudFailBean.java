package com.fr.decision.webservice.bean.register.result.fail;

import com.fr.base.regist.LicenseConfigManager;
import com.fr.locale.InterProviderFactory;

/**
 * The result when the licence is to come from a cloud licence server and is not in force: the
 * server in the settings does not grant it.
 */
public class RegisterCloudFailBean extends RegisterFailBean {

    private static final long serialVersionUID = -5019283746510293847L;

    /**
     * Both fields are filled when the bean is made. The address is the one in the settings at that
     * moment.
     */
    private String serverAddress = LicenseConfigManager.getInstance().getServerAddress();

    private String reason = InterProviderFactory.getProvider().getLocText("Dec-Register_Cloud_Not_Granted");

    public String getServerAddress() {
        return serverAddress;
    }

    public String getReason() {
        return reason;
    }
}
