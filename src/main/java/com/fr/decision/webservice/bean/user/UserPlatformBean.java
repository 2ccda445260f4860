/*
 * Describes the user quota of one product type for the web layer: the type number, two totals and
 * the edit flag. Every field is set through a plain setter with no checks.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The quota of a product type: allowed by the licence, held, and whether editing with no limit is on.
 */
public class UserPlatformBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private int userType;
    private int registerTotal;
    /**
     * This total is a long while registerTotal is an int, so only this field can hold values above
     * 2147483647.
     */
    private long availableTotal;
    private boolean editOpen;

    public UserPlatformBean() {
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getRegisterTotal() {
        return registerTotal;
    }

    public void setRegisterTotal(int registerTotal) {
        this.registerTotal = registerTotal;
    }

    public long getAvailableTotal() {
        return availableTotal;
    }

    public void setAvailableTotal(long availableTotal) {
        this.availableTotal = availableTotal;
    }

    public boolean isEditOpen() {
        return editOpen;
    }

    public void setEditOpen(boolean editOpen) {
        this.editOpen = editOpen;
    }
}
