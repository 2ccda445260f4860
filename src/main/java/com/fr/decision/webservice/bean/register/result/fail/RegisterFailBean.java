package com.fr.decision.webservice.bean.register.result.fail;

import com.fr.decision.webservice.bean.register.result.RegisterResultBean;

/**
 * The base of the results that say why a licence is not in force.
 */
public class RegisterFailBean extends RegisterResultBean {

    /**
     * Holds no state of its own; it only groups the failure results.
     */
    private static final long serialVersionUID = -4719283746501928374L;
}
