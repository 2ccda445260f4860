package com.fr.decision.webservice.annotation;

import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.general.ComparatorUtils;

/**
 * Checks that an operator may work on a carrier of privileges.
 */
public enum RoleCheckerType {

    /**
     * A custom role: the operator must see it (every role for the super admin, the managed ones
     * for a graded manager).
     */
    CUSTOM_ROLE {
        @Override
        public boolean checkAuthority(String userId, String id) throws Exception {
            for (CustomRole role : ControllerFactory.getInstance().getCustomRoleController(userId).getAllCustomRoles(userId, null)) {
                if (ComparatorUtils.equals(role.getId(), id)) {
                    return true;
                }
            }
            return false;
        }
    };

    public abstract boolean checkAuthority(String userId, String id) throws Exception;
}
