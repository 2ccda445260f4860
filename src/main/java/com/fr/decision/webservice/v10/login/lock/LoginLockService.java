package com.fr.decision.webservice.v10.login.lock;

import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.LoginLockBean;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.List;

/**
 * 登录锁定: counts wrong passwords of a lock object (a user or an address) and locks it at
 * {@link #MAX_ERROR_TIME}; a right password or a password change unlocks it.
 */
public class LoginLockService {

    /**
     * The fifth wrong password in a row locks the object.
     */
    public static final int MAX_ERROR_TIME = 5;

    private static volatile LoginLockService instance;

    /**
     * Lazily made. volatile is needed for the double-checked locking.
     */
    public static LoginLockService getInstance() {
        if (instance == null) {
            synchronized (LoginLockService.class) {
                if (instance == null) {
                    instance = new LoginLockService();
                }
            }
        }
        return instance;
    }

    /**
     * Removes every lock and error count of the user.
     */
    public void unlockByUserId(String userId) throws Exception {
        // Every lock object recorded for the user goes, whatever its kind.
        SystemContext.getInstance().getLoginLockController().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("userId", userId)));
    }

    /**
     * Removes the lock and error count of the lock object.
     */
    public void unlockObject(String userId, String lockObject, String lockObjectValue) throws Exception {
        SystemContext.getInstance().getLoginLockController().remove(objectCondition(lockObject, lockObjectValue));
    }

    /**
     * The lock record of the user (with its error count), or null.
     */
    public LoginLockBean getLockObjectByUserId(String userId) throws Exception {
        // Gives null when the user has no record.
        return SystemContext.getInstance().getLoginLockController().findOne(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("userId", userId)));
    }

    public boolean isLocked(String lockObject, String lockObjectValue) throws Exception {
        LoginLockBean bean = SystemContext.getInstance().getLoginLockController().findOne(objectCondition(lockObject, lockObjectValue));
        // A record that is still counting, without the lock flag, does not lock.
        return bean != null && bean.isLock();
    }

    /**
     * Counts a wrong password of the lock object; locks it at the maximum.
     */
    public void addErrorTime(String userId, String lockObject, String lockObjectValue) throws Exception {
        List<LoginLockBean> beans = SystemContext.getInstance().getLoginLockController().find(objectCondition(lockObject, lockObjectValue));
        // A first error gives 1. A record at 4 gives 5, which locks. The count keeps rising past 5
        // and stays locked.
        int errorTime = beans.isEmpty() ? 1 : beans.get(0).getErrorTime() + 1;
        // The old record is removed before the new one is added, so each object keeps at most one
        // record.
        SystemContext.getInstance().getLoginLockController().remove(objectCondition(lockObject, lockObjectValue));
        SystemContext.getInstance().getLoginLockController().add(new LoginLockBean(UUIDUtil.generate(), userId, lockObject,
                lockObjectValue, errorTime, errorTime >= MAX_ERROR_TIME));
    }

    private static QueryCondition objectCondition(String lockObject, String lockObjectValue) {
        // Both fields must match, so the same value under two kinds of lock object counts
        // separately.
        return QueryFactory.create().addRestriction(RestrictionFactory.eq("lockObject", lockObject))
                .addRestriction(RestrictionFactory.eq("lockObjectValue", lockObjectValue));
    }
}
