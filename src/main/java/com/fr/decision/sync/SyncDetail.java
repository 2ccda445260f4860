/*
 * Holds the column positions a sync reads from each data set row, one int for each kind of value,
 * plus one flag. It has no logic and no checks: each setter keeps any int as given, including
 * negative values or positions beyond a row's width, so callers must test an index before using it
 * as a column.
 */
package com.fr.decision.sync;

/**
 * Which column of the sync data set holds what; -1 for a column not given.
 */
public class SyncDetail {

    /**
     * All twelve indexes are independent; for a pair such as postIndex and postIdIndex, either,
     * both or neither may be left at -1.
     */
    private int unIndex = -1;
    private int userIdIndex = -1;
    private int nameIndex = -1;
    private int passIndex = -1;
    private int emailIndex = -1;
    private int mobileIndex = -1;
    /**
     * The names dpIndex and depIdIndex are kept as they stand; this class gives them no meaning
     * beyond being two separate column positions.
     */
    private int dpIndex = -1;
    private int depIdIndex = -1;
    private int postIndex = -1;
    private int postIdIndex = -1;
    private int roleIndex = -1;
    private int roleIdIndex = -1;
    /**
     * Unlike the indexes, this flag starts true, so a new SyncDetail has it on until
     * setKeepOtherSourceSameData(false) is called.
     */
    private boolean keepOtherSourceSameData = true;

    public int getUnIndex() {
        return unIndex;
    }

    public void setUnIndex(int unIndex) {
        this.unIndex = unIndex;
    }

    public int getUserIdIndex() {
        return userIdIndex;
    }

    public void setUserIdIndex(int userIdIndex) {
        this.userIdIndex = userIdIndex;
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    public int getPassIndex() {
        return passIndex;
    }

    public void setPassIndex(int passIndex) {
        this.passIndex = passIndex;
    }

    public int getEmailIndex() {
        return emailIndex;
    }

    public void setEmailIndex(int emailIndex) {
        this.emailIndex = emailIndex;
    }

    public int getMobileIndex() {
        return mobileIndex;
    }

    public void setMobileIndex(int mobileIndex) {
        this.mobileIndex = mobileIndex;
    }

    public int getDpIndex() {
        return dpIndex;
    }

    public void setDpIndex(int dpIndex) {
        this.dpIndex = dpIndex;
    }

    public int getDepIdIndex() {
        return depIdIndex;
    }

    public void setDepIdIndex(int depIdIndex) {
        this.depIdIndex = depIdIndex;
    }

    public int getPostIndex() {
        return postIndex;
    }

    public void setPostIndex(int postIndex) {
        this.postIndex = postIndex;
    }

    public int getPostIdIndex() {
        return postIdIndex;
    }

    public void setPostIdIndex(int postIdIndex) {
        this.postIdIndex = postIdIndex;
    }

    public int getRoleIndex() {
        return roleIndex;
    }

    public void setRoleIndex(int roleIndex) {
        this.roleIndex = roleIndex;
    }

    public int getRoleIdIndex() {
        return roleIdIndex;
    }

    public void setRoleIdIndex(int roleIdIndex) {
        this.roleIdIndex = roleIdIndex;
    }

    public boolean isKeepOtherSourceSameData() {
        return keepOtherSourceSameData;
    }

    public void setKeepOtherSourceSameData(boolean keepOtherSourceSameData) {
        this.keepOtherSourceSameData = keepOtherSourceSameData;
    }
}
