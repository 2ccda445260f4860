/*
 * Maps a row of fine_user to a JPA entity. It holds a user's login and real names with their
 * search aliases, the password, contact details, language, an enable flag and the two operation
 * types. Every field has a chained method that assigns and returns this, so a user can be built in
 * one expression, and also a getter and setter on the same field. The entity does no checking or
 * transformation: each value is stored exactly as passed.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.entity.converter.OperationTypeConverter;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A stored platform user.
 */
@Entity
@Table(name = "fine_user")
public class UserEntity extends BaseEntity {

    /**
     * Up to 255 characters. userAlias is a separate column that is not derived from this field
     * here, so changing userName alone leaves the old alias.
     */
    @Column(name = "userName", length = 255)
    private String userName;

    @Column(name = "realName", length = 255)
    private String realName;

    /**
     * Kept as whatever string the caller passes, up to 1024 characters; password(...) and
     * setPassword apply no encoding.
     */
    @Column(name = "password", length = 1024)
    private String password;

    /**
     * Email, mobile and workPhone are free text of up to 255 characters each, with no format
     * check.
     */
    @Column(name = "email", length = 255)
    private String email;

    @Column(name = "mobile", length = 255)
    private String mobile;

    @Column(name = "workPhone", length = 255)
    private String workPhone;

    /**
     * At most 64 characters, far shorter than the other text columns.
     */
    @Column(name = "language", length = 64)
    private String language;

    /**
     * A primitive boolean, so a user built without enable(true) is saved as disabled.
     */
    @Column(name = "enable")
    private boolean enable;

    @Column(name = "userAlias", length = 1024)
    private String userAlias;

    /**
     * Like userAlias, set only through its own methods; realName(...) does not touch it.
     */
    @Column(name = "realAlias", length = 1024)
    private String realAlias;

    /**
     * Both operation types are written as integers by OperationTypeConverter, with null kept as
     * null.
     */
    @Convert(converter = OperationTypeConverter.class)
    @Column(name = "creationType")
    private OperationType creationType;

    @Convert(converter = OperationTypeConverter.class)
    @Column(name = "lastOperationType")
    private OperationType lastOperationType;

    /**
     * Delegates to the inherited setId. For example, new
     * UserEntity().id(i).userName(u).enable(true) returns the same object with all three set.
     */
    public UserEntity id(String id) {
        setId(id);
        return this;
    }

    public UserEntity userName(String userName) {
        this.userName = userName;
        return this;
    }

    public UserEntity realName(String realName) {
        this.realName = realName;
        return this;
    }

    public UserEntity password(String password) {
        this.password = password;
        return this;
    }

    public UserEntity email(String email) {
        this.email = email;
        return this;
    }

    public UserEntity mobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public UserEntity workPhone(String workPhone) {
        this.workPhone = workPhone;
        return this;
    }

    public UserEntity language(String language) {
        this.language = language;
        return this;
    }

    public UserEntity enable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public UserEntity userAlias(String userAlias) {
        this.userAlias = userAlias;
        return this;
    }

    public UserEntity realAlias(String realAlias) {
        this.realAlias = realAlias;
        return this;
    }

    public UserEntity creationType(OperationType creationType) {
        this.creationType = creationType;
        return this;
    }

    public UserEntity lastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
        return this;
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
}
