/*
 * Collects the global user management settings in one mutable bean: the login authentication
 * passport, the user data set settings, and two reminder-mail flags. The nested beans start null
 * and the flags false, so a bean made by the no-arg constructor has both mails off until they are
 * set.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.decision.webservice.bean.authentication.PassportBean;

/**
 * The global settings of user management: login authentication, data set sync and the reminder mails.
 */
public class UserGlobalSetBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private PassportBean loginAuthenticBean;
    private UserDataSetBean userDataSetBean;
    /**
     * The two mail flags are independent, so either can be on without the other.
     */
    private boolean emailRemindAfterAddUser;
    private boolean emailRemindAfterResetPassword;

    public UserGlobalSetBean() {
    }

    public PassportBean getLoginAuthenticBean() {
        return loginAuthenticBean;
    }

    public void setLoginAuthenticBean(PassportBean loginAuthenticBean) {
        this.loginAuthenticBean = loginAuthenticBean;
    }

    public UserDataSetBean getUserDataSetBean() {
        return userDataSetBean;
    }

    public void setUserDataSetBean(UserDataSetBean userDataSetBean) {
        this.userDataSetBean = userDataSetBean;
    }

    public boolean isEmailRemindAfterAddUser() {
        return emailRemindAfterAddUser;
    }

    public void setEmailRemindAfterAddUser(boolean emailRemindAfterAddUser) {
        this.emailRemindAfterAddUser = emailRemindAfterAddUser;
    }

    public boolean isEmailRemindAfterResetPassword() {
        return emailRemindAfterResetPassword;
    }

    public void setEmailRemindAfterResetPassword(boolean emailRemindAfterResetPassword) {
        this.emailRemindAfterResetPassword = emailRemindAfterResetPassword;
    }
}
