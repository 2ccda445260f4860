package com.fr.decision.webservice.v10.user.remind;

import com.fr.decision.webservice.bean.user.UserBean;

import javax.servlet.http.HttpServletRequest;

/**
 * A reminder sent to a user after a change of the user's account (added, password reset).
 */
public interface UserRemindProvider {

    /**
     * Sends the reminder when it is switched on and can be sent.
     *
     * @param serviceUrlInfo the address of the platform, told in the reminder
     */
    void remind(HttpServletRequest req, UserBean userBean, String serviceUrlInfo) throws Exception;
}
