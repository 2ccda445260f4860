/*
 * Pairs a privilege type with its value. Both default to -1, and the no-argument constructor
 * leaves them there. This lets a bean whose fields were never set be told apart from one set to 0.
 */
package com.fr.decision.webservice.bean.authority;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * One privilege value of a privilege bean.
 */
public class PrivilegeDetailBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private int privilegeType = -1;

    private int privilegeValue = -1;

    public PrivilegeDetailBean() {
    }

    public PrivilegeDetailBean(int privilegeType, int privilegeValue) {
        this.privilegeType = privilegeType;
        this.privilegeValue = privilegeValue;
    }

    public int getPrivilegeType() {
        return privilegeType;
    }

    public void setPrivilegeType(int privilegeType) {
        this.privilegeType = privilegeType;
    }

    public int getPrivilegeValue() {
        return privilegeValue;
    }

    public void setPrivilegeValue(int privilegeValue) {
        this.privilegeValue = privilegeValue;
    }
}
