/*
 * Carries one user's stored fields plus a list of extra properties. Each core field can be set by
 * a chainable method returning this same object or by a plain bean setter. Language,
 * passwordChangeTime and the extra properties have only setters. getDisplayName picks the name to
 * show. The extra property list is never null: it starts empty, and setExtraProperties swaps a
 * null argument for a new empty list.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A platform user. The aliases are search forms of the names, kept by the user controller; the
 * extra properties (product types, password change time) are attached when a user is read.
 */
public class User extends AuthorityDetailRecord {

    /**
     * The columns a user list may be sorted by.
     */
    public static final Set<String> COLUMNS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "userName", "realName", "email", "mobile", "workPhone", "enable", "userAlias", "realAlias", "creationType",
            "lastOperationType")));

    private String userName;

    private String realName;

    /**
     * toString leaves this field out, so printing a user does not show it.
     */
    private String password;

    private String email;

    private String mobile;

    private String workPhone;

    /**
     * Has no chainable method, so it must be set through setLanguage after building.
     */
    private String language;

    /**
     * A new user is enabled unless enable(false) or setEnable(false) is called.
     */
    private boolean enable = true;

    private String userAlias;

    private String realAlias;

    private OperationType creationType;

    private OperationType lastOperationType;

    /**
     * Null until setPasswordChangeTime is called; nothing here reads it from the extra properties.
     */
    private Date passwordChangeTime;

    /**
     * Starts as an empty list so getExtraProperties can be iterated without a null check on a
     * freshly built user.
     */
    private List<ExtraProperty> extraProperties = new ArrayList<ExtraProperty>();

    public User id(String id) {
        setId(id);
        return this;
    }

    public User userName(String userName) {
        this.userName = userName;
        return this;
    }

    public User realName(String realName) {
        this.realName = realName;
        return this;
    }

    public User password(String password) {
        this.password = password;
        return this;
    }

    public User email(String email) {
        this.email = email;
        return this;
    }

    public User mobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public User workPhone(String workPhone) {
        this.workPhone = workPhone;
        return this;
    }

    public User enable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public User userAlias(String userAlias) {
        this.userAlias = userAlias;
        return this;
    }

    public User realAlias(String realAlias) {
        this.realAlias = realAlias;
        return this;
    }

    public User creationType(OperationType creationType) {
        this.creationType = creationType;
        return this;
    }

    public User lastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
        return this;
    }

    /**
     * The real name when there is one, else the user name.
     */
    public String getDisplayName() {
        // isNotEmpty treats null and the empty string alike. So a realName of "" with userName
        // "u01" gives "u01", and if both are null the result is null.
        return StringUtils.isNotEmpty(realName) ? realName : userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public String getRealAlias() {
        return realAlias;
    }

    public void setRealAlias(String realAlias) {
        this.realAlias = realAlias;
    }

    public OperationType getCreationType() {
        return creationType;
    }

    public void setCreationType(OperationType creationType) {
        this.creationType = creationType;
    }

    public OperationType getLastOperationType() {
        return lastOperationType;
    }

    public void setLastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
    }

    public Date getPasswordChangeTime() {
        return passwordChangeTime;
    }

    public void setPasswordChangeTime(Date passwordChangeTime) {
        this.passwordChangeTime = passwordChangeTime;
    }

    public List<ExtraProperty> getExtraProperties() {
        // Returns the held list itself, so adding to it or clearing it changes this user's
        // properties.
        return extraProperties;
    }

    public void setExtraProperties(List<ExtraProperty> extraProperties) {
        // A null argument becomes a fresh empty list, which keeps the getter non-null. Any other
        // list is held as given, not copied, so later changes the caller makes to it show through
        // here.
        this.extraProperties = extraProperties == null ? new ArrayList<ExtraProperty>() : extraProperties;
    }

    @Override
    public String toString() {
        // Prints only id, user name, real name and the enable flag; password, contact fields and
        // extra properties are left out.
        return "User{id=" + getId() + ", userName=" + userName + ", realName=" + realName + ", enable=" + enable + "}";
    }
}
