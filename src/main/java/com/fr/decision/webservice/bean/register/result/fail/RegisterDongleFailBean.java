package com.fr.decision.webservice.bean.register.result.fail;

import com.fr.locale.InterProviderFactory;
import com.fr.regist.Dongle;

/**
 * The result when the licence is to come from a dongle and is not in force: no dongle is found,
 * or the licence on it is refused.
 */
public class RegisterDongleFailBean extends RegisterFailBean {

    private static final long serialVersionUID = 1827364501928374650L;

    /**
     * Whether a dongle is present is asked once, at construction. The reason does not change if
     * one is plugged in later.
     */
    private String reason = InterProviderFactory.getProvider().getLocText(Dongle.isPresent()
            ? "Dec-Register_Dongle_Lic_Refused" : "Dec-Register_Dongle_Not_Found");

    public String getReason() {
        return reason;
    }
}
