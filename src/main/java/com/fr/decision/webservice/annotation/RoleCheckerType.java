package com.fr.decision.webservice.annotation;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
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
            // An id that is not among the roles the operator can list gives false, not an error.
            for (CustomRole role : ControllerFactory.getInstance().getCustomRoleController(userId).getAllCustomRoles(userId, null)) {
                if (ComparatorUtils.equals(role.getId(), id)) {
                    return true;
                }
            }
            return false;
        }
    },

    /**
     * A user: the super admin manages every user, a graded manager the users he manages.
     */
    USER {
        @Override
        public boolean checkAuthority(String userId, String id) throws Exception {
            // Argument order matters: the carrier user's id comes first, then the operator's.
            return UserService.getInstance().checkManagerUser(id, userId);
        }
    },

    /**
     * A department or department post (id as made by WebServiceUtils.createUniquePostId): the
     * super admin manages every one, a graded manager the dep roles he manages.
     */
    DEPARTMENT {
        @Override
        public boolean checkAuthority(String userId, String id) throws Exception {
            // Splits the unique post id back into its department id and post id.
            DepRole parsed = WebServiceUtils.parseUniqueDepartmentPostId(id);
            DepRole depRole = AuthorityContext.getInstance().getDepartmentController()
                    .getDepRole(parsed.getDepartmentId(), parsed.getPostId());
            // A dep role that does not exist is refused even for the super admin, because this
            // check runs before the admin shortcut.
            if (depRole == null) {
                return false;
            }
            // The super admin manages every existing dep role, so the grade lookup is skipped.
            if (UserService.getInstance().isAdmin(userId)) {
                return true;
            }
            // A graded manager passes only if the lookup by this dep role's id returns something
            // for him.
            return !AuthorityContext.getInstance().getAuthorityController(GradeAuthorityController.class)
                    .findManagerDepRole(QueryFactory.create().addRestriction(RestrictionFactory.eq("id", depRole.getId())), userId)
                    .isEmpty();
        }
    };

    public abstract boolean checkAuthority(String userId, String id) throws Exception;

    /**
     * The checker of a carrier type: "user", "department" or "role".
     *
     * @throws IllegalArgumentException for another carrier type
     */
    public static RoleCheckerType fromCarrierType(String carrierType) {
        // Matches are exact and case-sensitive. A null carrier type falls through to the
        // exception.
        if ("user".equals(carrierType)) {
            return USER;
        }
        if ("department".equals(carrierType)) {
            return DEPARTMENT;
        }
        if ("role".equals(carrierType)) {
            return CUSTOM_ROLE;
        }
        throw new IllegalArgumentException("unknown carrier type " + carrierType);
    }

    /**
     * Refuses an operator who may not work on the carrier.
     *
     * @throws NoPrivilegeException when the operator does not manage the carrier
     */
    public static void checkAuthority(String userId, String carrierId, String carrierType) throws Exception {
        // An unknown carrier type ends in IllegalArgumentException, not NoPrivilegeException.
        if (!fromCarrierType(carrierType).checkAuthority(userId, carrierId)) {
            throw new NoPrivilegeException();
        }
    }
}
