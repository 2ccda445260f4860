package com.fr.decision.webservice.bean.authority;

import com.fr.decision.webservice.bean.BaseBean;

import java.util.Arrays;
import java.util.List;

public class PrivilegeBean extends BaseBean {
    private static final long serialVersionUID = 2250171581834737599L;

    private String id;

    private List<PrivilegeDetailBean> values;

    private List<PrivilegeSourceBean> authSources;

    private boolean highLight;

    public PrivilegeBean() {
    }

    /**
     * Privilege ID
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Set privilege ID
     *
     * @param id privilege id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * is high light or not
     *
     * @return the result
     */
    public boolean isHighLight() {
        return highLight;
    }

    /**
     * Set the high light status of the privilege
     *
     * @param highLight high light status
     */
    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }

    /**
     * Get privilege details
     *
     * @return privilege details
     */
    public PrivilegeDetailBean[] getValues() {
        // Always returns a fresh array, so callers changing the result never touch the stored
        // list; a null list yields an empty array.
        if (values != null) {
            return values.toArray(new PrivilegeDetailBean[0]);
        }
        return new PrivilegeDetailBean[0];
    }

    /**
     * Set privilege details
     *
     * @param values privilege details
     */
    public void setValues(PrivilegeDetailBean[] values) {
        // A null array is ignored and the previous details stay in place, so null cannot be used
        // to clear them.
        if (values == null) {
            return;
        } else {
            // Arrays.asList keeps a fixed-size view backed by the caller's array, so later writes
            // to that array show up here.
            this.values = Arrays.asList(values);
        }
    }

    /**
     * Returns a new array each call, empty when no sources have been set.
     */
    public PrivilegeSourceBean[] getAuthSources() {
        if (authSources != null) {
            return authSources.toArray(new PrivilegeSourceBean[0]);
        } else {
            return new PrivilegeSourceBean[0];
        }
    }

    /**
     * Same rules as setValues: null is ignored, and the stored list is a fixed-size view over the
     * given array.
     */
    public void setAuthSources(PrivilegeSourceBean[] authSources) {
        if (authSources == null) {
            return;
        }
        this.authSources = Arrays.asList(authSources);
    }

}
