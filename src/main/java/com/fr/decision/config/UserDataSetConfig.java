/*
 * Keeps the user-sync settings: a dataset name, an on/off switch, a rate, a keep-other-source flag
 * and twelve integer column settings named for user attributes such as username, email, department
 * and role. Every value lives in a configuration holder reached through getInstance. Each
 * getter/setter pair reads or writes one holder with nothing computed in between. Setters store
 * any int unchanged, including negatives and values repeated across columns.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 用户系统同步
 */
public class UserDataSetConfig extends DefaultConfiguration {

    /**
     * Empty string until a dataset is chosen through setDataSetName.
     */
    private Conf<String> dataSetName = Holders.simple("");

    private Conf<Boolean> turnOn = Holders.simple(false);

    /**
     * Defaults to 43200. It is held and returned as a long, so values beyond the int range are
     * kept.
     */
    private Conf<Long> rate = Holders.simple(43200L);

    /**
     * Every column setting, from this one through roleIdColumn, starts at -1 until its setter
     * stores another value.
     */
    private Conf<Integer> usernameColumn = Holders.simple(-1);

    private Conf<Integer> userIdColumn = Holders.simple(-1);

    private Conf<Integer> realNameColumn = Holders.simple(-1);

    private Conf<Integer> passwordColumn = Holders.simple(-1);

    private Conf<Integer> emailColumn = Holders.simple(-1);

    private Conf<Integer> mobileColumn = Holders.simple(-1);

    private Conf<Integer> departmentColumn = Holders.simple(-1);

    private Conf<Integer> departmentIdColumn = Holders.simple(-1);

    private Conf<Integer> postColumn = Holders.simple(-1);

    private Conf<Integer> postIdColumn = Holders.simple(-1);

    private Conf<Integer> roleColumn = Holders.simple(-1);

    private Conf<Integer> roleIdColumn = Holders.simple(-1);

    //是否保留其他数据源同用户名的用户,默认保留
    private Conf<Boolean> keepOtherSourceSameData = Holders.simple(true);

    /**
     * Shared instance cached by getInstance. Because the field is volatile, a reference written by
     * one thread is visible to other threads.
     */
    private volatile static UserDataSetConfig config = null;

    /**
     * On the first call the cache is null, so the instance is fetched from ConfigContext. Later
     * calls return the cached reference without another lookup.
     */
    public static UserDataSetConfig getInstance() {
        if(config == null) {
            config = ConfigContext.getConfigInstance(UserDataSetConfig.class);
        }
        return config;
    }

    public String getDataSetName() {
        return dataSetName.get();
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName.set(dataSetName);
    }

    public boolean isTurnOn() {
        return turnOn.get();
    }

    public void setTurnOn(boolean turnOn) {
        this.turnOn.set(turnOn);
    }

    public long getRate() {
        return rate.get();
    }

    public void setRate(long rate) {
        this.rate.set(rate);
    }

    public int getUsernameColumn() {
        return usernameColumn.get();
    }

    public void setUsernameColumn(int usernameColumn) {
        this.usernameColumn.set(usernameColumn);
    }

    public int getUserIdColumn() {
        return userIdColumn.get();
    }

    public void setUserIdColumn(int userIdColumn) {
        this.userIdColumn.set(userIdColumn);
    }

    public int getRealNameColumn() {
        return realNameColumn.get();
    }

    public void setRealNameColumn(int realNameColumn) {
        this.realNameColumn.set(realNameColumn);
    }

    public int getPasswordColumn() {
        return passwordColumn.get();
    }

    public void setPasswordColumn(int passwordColumn) {
        this.passwordColumn.set(passwordColumn);
    }

    public int getDepartmentColumn(){
        return departmentColumn.get();
    }

    public void setDepartmentColumn(int departmentColumn){
        this.departmentColumn.set(departmentColumn);
    }

    public int getDepartmentIdColumn(){
        return departmentIdColumn.get();
    }

    public void setDepartmentIdColumn(int departmentIdColumn){
        this.departmentIdColumn.set(departmentIdColumn);
    }

    public int getPostColumn(){
        return postColumn.get();
    }

    public void setPostColumn(int postColumn){
        this.postColumn.set(postColumn);
    }

    public int getPostIdColumn(){
        return postIdColumn.get();
    }

    public void setPostIdColumn(int postIdColumn){
        this.postIdColumn.set(postIdColumn);
    }

    public int getRoleColumn(){
        return roleColumn.get();
    }

    public void setRoleColumn(int roleColumn){
        this.roleColumn.set(roleColumn);
    }

    public int getRoleIdColumn(){
        return roleIdColumn.get();
    }

    public void setRoleIdColumn(int roleIdColumn){
        this.roleIdColumn.set(roleIdColumn);
    }

    public int getEmailColumn() {
        return emailColumn.get();
    }

    public void setEmailColumn(int emailColumn) {
        this.emailColumn.set(emailColumn);
    }

    public int getMobileColumn() {
        return mobileColumn.get();
    }

    public void setMobileColumn(int mobileColumn) {
        this.mobileColumn.set(mobileColumn);
    }

    public boolean isKeepOtherSourceSameData() {
        return keepOtherSourceSameData.get();
    }

    public void setKeepOtherSourceSameData(boolean keepOtherSource) {
        this.keepOtherSourceSameData.set(keepOtherSource);
    }
}
