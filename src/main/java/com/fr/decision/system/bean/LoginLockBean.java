/*
 * Counts the failed logins of one user against one lock object and its value, and records whether
 * that object is locked; createEntity copies all of it, with the base record's id, into a
 * LoginLockEntity. No rule here links the count to the lock flag: errorTime and lock are set
 * independently, and nothing in this class raises the count or sets the lock.
 */
package com.fr.decision.system.bean;

import com.fr.decision.system.entity.LoginLockEntity;
import com.fr.stable.db.data.BaseDataRecord;

import java.io.Serializable;

/**
 * The failed logins of one user for one lock object ("ip" or the user name, with its value), and
 * whether that object is locked.
 */
public class LoginLockBean extends BaseDataRecord implements Serializable {
    private static final long serialVersionUID = -4113052419311590627L;

    private String userId;
    private String lockObject;
    private String lockObjectValue;
    /**
     * Built with no arguments, errorTime is 0 and lock is false, so a new bean starts unlocked
     * with no failures; setErrorTime accepts any int, negative values included.
     */
    private int errorTime;
    private boolean lock;

    public LoginLockBean() {
    }

    public LoginLockBean(String id, String userId, String lockObject, String lockObjectValue, int errorTime, boolean lock) {
        this.setId(id);
        this.userId = userId;
        this.lockObject = lockObject;
        this.lockObjectValue = lockObjectValue;
        this.errorTime = errorTime;
        this.lock = lock;
    }

    /**
     * Builds a new entity from the current field values.
     */
    public LoginLockEntity createEntity() {
        // Each call makes a new entity from the values at that moment; incrementing errorTime
        // afterwards does not change an entity already built.
        return new LoginLockEntity(this.getId(), this.userId, this.lockObject, this.lockObjectValue, this.errorTime, this.lock);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLockObject() {
        return lockObject;
    }

    public void setLockObject(String lockObject) {
        this.lockObject = lockObject;
    }

    public String getLockObjectValue() {
        return lockObjectValue;
    }

    public void setLockObjectValue(String lockObjectValue) {
        this.lockObjectValue = lockObjectValue;
    }

    public int getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(int errorTime) {
        this.errorTime = errorTime;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
