package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.v10.user.UserService;

/**
 * Who may visit the server's settings: the system config (database, migration, licence, the
 * management modules) is for the super admins.
 */
public enum ServerConfigVisitDetector {

    SYSTEM_CONFIG {
        @Override
        public boolean permit(String userId) {
            // The user service's admin check alone decides.
            return UserService.getInstance().isAdmin(userId);
        }
    };

    /**
     * Each constant gives its own rule for a user id.
     */
    public abstract boolean permit(String userId);
}
