package com.fr.decision.webservice.utils;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.data.User;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.webservice.utils.user.source.ManualUserSource;
import com.fr.decision.webservice.utils.user.source.SyncUserSource;
import com.fr.decision.webservice.utils.user.source.UserSource;
import com.fr.general.ComparatorUtils;

/**
 * Gives the user source of an operation type or of a user, and the one in use: the data set sync
 * while it is turned on, else the hand-kept users.
 */
public class UserSourceFactory {

    private static volatile UserSourceFactory instance;

    /**
     * Double-checked locking, as in ControllerFactory.
     */
    public static UserSourceFactory getInstance() {
        if (instance == null) {
            synchronized (UserSourceFactory.class) {
                if (instance == null) {
                    instance = new UserSourceFactory();
                }
            }
        }
        return instance;
    }

    public UserSource getUserSource(OperationType operationType) {
        // Only the sync operation type maps to the sync source. Every other type gives the
        // hand-kept source.
        if (ComparatorUtils.equals(operationType, SyncOperationType.KEY)) {
            return SyncUserSource.KEY;
        }
        return ManualUserSource.KEY;
    }

    /**
     * The source the user was made by.
     */
    public UserSource getUserSource(User user) {
        // The user must not be null. The source follows the user's creation type, not the source
        // in use now.
        return getUserSource(user.getCreationType());
    }

    public UserSource getAvailableUserSource() {
        // The setting is read on every call, so turning the sync on or off applies to the next
        // query.
        return UserDataSetConfig.getInstance().isTurnOn() ? SyncUserSource.KEY : ManualUserSource.KEY;
    }
}
