package com.fr.decision.system.entity;

import com.fr.decision.system.bean.LoginLockBean;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stored row of the failed logins of one user for one lock object (an ip or a user name), and
 * whether that object is locked.
 */
@Entity
@Table(name = "fine_login_lock")
public class LoginLockEntity extends BaseEntity {

    @Column(name = "userId")
    private String userId;

    @Column(name = "lockObject")
    private String lockObject;

    @Column(name = "lockObjectValue")
    private String lockObjectValue;

    @Column(name = "errorTime")
    private int errorTime;

    /**
     * The field lock maps to the column locked; queries by column name must use locked.
     */
    @Column(name = "locked")
    private boolean lock;

    /**
     * The no-argument constructor lets JPA build the entity when it loads a row.
     */
    public LoginLockEntity() {
    }

    public LoginLockEntity(String id, String userId, String lockObject, String lockObjectValue, int errorTime, boolean lock) {
        this.setId(id);
        this.userId = userId;
        this.lockObject = lockObject;
        this.lockObjectValue = lockObjectValue;
        this.errorTime = errorTime;
        this.lock = lock;
    }

    /**
     * A new bean holding this row's values.
     */
    public LoginLockBean createBean() {
        // The bean takes the values in this order; swapping two String arguments would still
        // compile.
        return new LoginLockBean(getId(), userId, lockObject, lockObjectValue, errorTime, lock);
    }
}
