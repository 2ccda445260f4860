/*
 * Holds the settings for taking user records from a data set. These are: whether the feature is
 * on, a rate, the data set name, the column index for each user attribute, a password encryption
 * code with an optional custom encryption, and whether matching users from other sources are kept.
 * It only stores values; every column index starts at -1, apart from any non-negative index, until
 * a constructor or setter sets it.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;

public class UserDataSetBean extends BaseBean {

    private static final long serialVersionUID = 5580852838908542921L;

    private boolean turnOn;

    /**
     * Defaults to 0; no unit is fixed here.
     */
    private long rate;

    private String dataSetName;

    /**
     * Every column field starts at -1, so a column that was never set cannot be confused with
     * column 0.
     */
    private int usernameColumn = -1;

    private int userIdColumn = -1;

    private int realNameColumn = -1;

    private int passwordColumn = -1;

    /**
     * Numeric code with default 0; customEncrypt defaults to an empty string rather than null.
     */
    private int encryption;

    private String customEncrypt = "";

    private int departmentColumn = -1;

    private int departmentIdColumn = -1;

    private int postColumn = -1;

    private int postIdColumn = -1;

    private int roleColumn = -1;

    private int roleIdColumn = -1;

    private int emailColumn = -1;

    private int mobileColumn = -1;

    /**
     * 是否保留其他数据源相同的用户信息
     */
    private boolean keepOtherSourceSameData = true;

    public UserDataSetBean() {

    }

    /**
     * This constructor sets neither the id columns (user, department, post and role) nor turnOn,
     * rate or keepOtherSourceSameData, so these keep their defaults of -1, false, 0 and true.
     */
    public UserDataSetBean(String dataSetName, int usernameColumn, int realNameColumn, int passwordColumn, int encryption, String customEncrypt, int departmentColumn, int postColumn, int roleColumn, int emailColumn, int mobileColumn) {

        this.dataSetName = dataSetName;
        this.usernameColumn = usernameColumn;
        this.realNameColumn = realNameColumn;
        this.passwordColumn = passwordColumn;
        this.encryption = encryption;
        this.customEncrypt = customEncrypt;
        this.departmentColumn = departmentColumn;
        this.postColumn = postColumn;
        this.roleColumn = roleColumn;
        this.emailColumn = emailColumn;
        this.mobileColumn = mobileColumn;
    }

    /**
     * turnOn defaults to false while keepOtherSourceSameData defaults to true, so a new bean is
     * off but set to keep matching users from other sources.
     */
    public boolean isTurnOn() {

        return turnOn;
    }

    public void setTurnOn(boolean turnOn) {

        this.turnOn = turnOn;
    }

    public long getRate() {

        return rate;
    }

    public void setRate(long rate) {

        this.rate = rate;
    }

    public String getDataSetName() {

        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {

        this.dataSetName = dataSetName;
    }

    public int getUsernameColumn() {

        return usernameColumn;
    }

    public void setUsernameColumn(int usernameColumn) {

        this.usernameColumn = usernameColumn;
    }

    public int getRealNameColumn() {

        return realNameColumn;
    }

    public void setRealNameColumn(int realNameColumn) {

        this.realNameColumn = realNameColumn;
    }

    public int getPasswordColumn() {

        return passwordColumn;
    }

    public void setPasswordColumn(int passwordColumn) {

        this.passwordColumn = passwordColumn;
    }

    public int getEncryption() {

        return encryption;
    }

    public void setEncryption(int encryption) {

        this.encryption = encryption;
    }

    public String getCustomEncrypt() {

        return customEncrypt;
    }

    public void setCustomEncrypt(String customEncrypt) {

        this.customEncrypt = customEncrypt;
    }

    public int getDepartmentColumn() {

        return departmentColumn;
    }

    public void setDepartmentColumn(int departmentColumn) {

        this.departmentColumn = departmentColumn;
    }

    public int getPostColumn() {

        return postColumn;
    }

    public void setPostColumn(int postColumn) {

        this.postColumn = postColumn;
    }

    public int getRoleColumn() {

        return roleColumn;
    }

    public void setRoleColumn(int roleColumn) {

        this.roleColumn = roleColumn;
    }

    public int getEmailColumn() {

        return emailColumn;
    }

    public void setEmailColumn(int emailColumn) {

        this.emailColumn = emailColumn;
    }

    public int getMobileColumn() {

        return mobileColumn;
    }

    public void setMobileColumn(int mobileColumn) {

        this.mobileColumn = mobileColumn;
    }

    /**
     * Department, post and role each have a name column and a separate id column, stored
     * independently; setting one does not set the other.
     */
    public int getDepartmentIdColumn() {

        return departmentIdColumn;
    }

    public void setDepartmentIdColumn(int departmentIdColumn) {

        this.departmentIdColumn = departmentIdColumn;
    }

    public int getPostIdColumn() {

        return postIdColumn;
    }

    public void setPostIdColumn(int postIdColumn) {

        this.postIdColumn = postIdColumn;
    }

    public int getRoleIdColumn() {

        return roleIdColumn;
    }

    public void setRoleIdColumn(int roleIdColumn) {

        this.roleIdColumn = roleIdColumn;
    }

    /**
     * Like the other id columns, userIdColumn can only be set through its setter, since neither
     * constructor takes it.
     */
    public int getUserIdColumn() {

        return userIdColumn;
    }

    public void setUserIdColumn(int userIdColumn) {

        this.userIdColumn = userIdColumn;
    }

    public boolean isKeepOtherSourceSameData() {

        return keepOtherSourceSameData;
    }

    public void setKeepOtherSourceSameData(boolean keepOtherSourceSameData) {

        this.keepOtherSourceSameData = keepOtherSourceSameData;
    }
}
