/*
 * Holds one source of a privilege: two numeric codes, the departPostNames and roleNames lists and
 * a userSource flag. Both lists start empty, and their setters replace a list rather than merging
 * into it. Equality looks only at privilegeType on top of the inherited check.
 */
package com.fr.decision.webservice.bean.authority;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.general.ComparatorUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeSourceBean extends BaseBean {
    private static final long serialVersionUID = 4972084500721456098L;

    private int privilegeType;

    private int privilegeValue;

    /**
     * Starts as an empty mutable list, so the getter returns non-null until a null is set; the
     * getter hands out this list itself, so callers can add to it in place.
     */
    private List<String> departPostNames = new ArrayList<String>();

    private List<String> roleNames = new ArrayList<String>();

    private boolean userSource = false;

    public PrivilegeSourceBean() {
    }

    /**
     * Leaves both name lists empty and userSource false.
     */
    public PrivilegeSourceBean(int privilegeType, int privilegeValue) {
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

    public List<String> getDepartPostNames() {
        return departPostNames;
    }

    public void setDepartPostNames(List<String> departPostNames) {
        this.departPostNames = departPostNames;
    }

    public List<String> getRoleNames() {
        return roleNames;
    }

    public void setRoleNames(List<String> roleNames) {
        this.roleNames = roleNames;
    }

    public boolean isUserSource() {
        return userSource;
    }

    public void setUserSource(boolean userSource) {
        this.userSource = userSource;
    }

    @Override
    public boolean equals(Object obj) {
        // Needs the inherited equality check, the type check and both boxed privilegeType values
        // passing ComparatorUtils.equals; privilegeValue, the name lists and userSource are
        // ignored, so sources with type 1 and values 2 and 3 can be equal.
        return super.equals(obj) && obj instanceof PrivilegeSourceBean && ComparatorUtils.equals(
                Integer.valueOf(privilegeType),
                Integer.valueOf(((PrivilegeSourceBean) obj).privilegeType));
    }
}
