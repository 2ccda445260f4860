package com.fr.decision.webservice.bean.register.result.fail;

import com.fr.decision.webservice.v10.register.RegisterService;
import com.fr.regist.FRCoreContext;

import java.util.List;

/**
 * The result when the licence file in place is not accepted: the reasons found by the licence
 * checks.
 */
public class RegisterFileFailBean extends RegisterFailBean {

    private static final long serialVersionUID = 6283749501827364519L;

    /**
     * The checks run on the licence in force when the bean is made, and they run again for every
     * bean built.
     */
    private List<RegisterLocalPairInfo> failedReasons = RegisterService.getInstance().checkFailedReasons(FRCoreContext.getLicense());

    public List<RegisterLocalPairInfo> getFailedReasons() {
        return failedReasons;
    }
}
