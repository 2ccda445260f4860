/*
 * Plugin hook called on login and logout with the result info; logoutAction also returns a string.
 */
package com.fr.decision.fun;

import com.fr.decision.webservice.login.LogInOutResultInfo;
import com.fr.stable.fun.mark.Mutable;

public interface LogInOutEventProvider extends Mutable {

    String MARK_STRING = "LogInOutEventProvider";
    
    int CURRENT_LEVEL = 2;

    void loginAction(LogInOutResultInfo logInOutResult);

    /**
     * @param info  logInOutResult
     */
    String logoutAction(LogInOutResultInfo info);
}
