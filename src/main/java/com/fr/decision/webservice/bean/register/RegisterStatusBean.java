/*
 * Pairs a licence status number with the result bean that explains it. The two are set
 * independently, so keeping them consistent is up to the caller.
 */
package com.fr.decision.webservice.bean.register;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.decision.webservice.bean.register.result.RegisterResultBean;

/**
 * The licence state: 0 no licence, 1 trial, 2 registered; with the result that explains it.
 */
public class RegisterStatusBean extends BaseBean {

    private static final long serialVersionUID = -6120394857261038475L;

    private int status;

    /**
     * Declared as the base type, so it can hold the no-licence result or any of the failure
     * results.
     */
    private RegisterResultBean registerResult;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public RegisterResultBean getRegisterResult() {
        return registerResult;
    }

    public void setRegisterResult(RegisterResultBean registerResult) {
        this.registerResult = registerResult;
    }
}
