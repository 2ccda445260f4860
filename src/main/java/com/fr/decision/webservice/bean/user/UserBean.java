/*
 * Carries one user between the user management pages and the server in a mutable form, filled by
 * setters or by one of two shortcut constructors. The longer constructor delegates to the shorter
 * one and then adds mail and mobile. A new user is enabled and not marked for a password reset
 * unless set otherwise; every other field starts null.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * A user as the user management pages send and show it. The password travels Base64 encoded;
 * departmentPostId names one department post (see WebServiceUtils.createUniquePostId).
 */
public class UserBean extends BaseBean {

    private static final long serialVersionUID = -2839462312386446720L;

    private String id;
    private String username;
    private String realName;
    private String password;
    private String email;
    private String mobile;
    /**
     * Defaults to true, so a bean filled only by setters, with setEnable not called, describes an
     * enabled user.
     */
    private boolean enable = true;
    /**
     * Role ids as an array, stored and returned by reference; null when not set.
     */
    private String[] roleIds;
    private String departmentPostId;
    private boolean resetPassword = false;

    public UserBean() {
    }

    /**
     * Takes its strings in the order id, realName, username. The other constructor lists its
     * strings in a different order, so swapped arguments still compile.
     */
    public UserBean(String id, String realName, String username, boolean enable) {
        this.id = id;
        this.realName = realName;
        this.username = username;
        this.enable = enable;
    }

    public UserBean(String email, boolean enable, String mobile, String realName, String username, String id) {
        this(id, realName, username, enable);
        this.email = email;
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String[] getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(String[] roleIds) {
        this.roleIds = roleIds;
    }

    public String getDepartmentPostId() {
        return departmentPostId;
    }

    public void setDepartmentPostId(String departmentPostId) {
        this.departmentPostId = departmentPostId;
    }

    /**
     * Whether this change sets a new password for the user (the reset that a reminder mail tells
     * about).
     */
    public boolean isResetPassword() {
        return resetPassword;
    }

    public void setResetPassword(boolean resetPassword) {
        this.resetPassword = resetPassword;
    }
}
