/*
 * Chooses, per operator, the controllers that handle user, post, department and custom role
 * management. Members of the super-user custom role get the Super variants. Everyone else gets the
 * Common variants, including an empty id or one whose role lookup fails. The factory is a lazily
 * created singleton that hands out shared KEY constants. It also turns a department's authority
 * details into privilege beans on its tree node.
 */
package com.fr.decision.webservice.utils;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.webservice.bean.authority.PrivilegeDetailBean;
import com.fr.decision.webservice.bean.user.DepartmentPostBean;
import com.fr.decision.webservice.utils.controller.AuthenticController;
import com.fr.decision.webservice.utils.controller.CustomRoleController;
import com.fr.decision.webservice.utils.controller.PlatformAuthenticController;
import com.fr.decision.webservice.utils.controller.PostController;
import com.fr.decision.webservice.utils.controller.UserController;
import com.fr.decision.webservice.v10.user.controller.AbstractDepartmentController;
import com.fr.decision.webservice.v10.user.controller.CommonCustomRoleController;
import com.fr.decision.webservice.v10.user.controller.CommonDepartmentController;
import com.fr.decision.webservice.v10.user.controller.CommonPostController;
import com.fr.decision.webservice.v10.user.controller.CommonUserController;
import com.fr.decision.webservice.v10.user.controller.SuperCustomRoleController;
import com.fr.decision.webservice.v10.user.controller.SuperDepartmentController;
import com.fr.decision.webservice.v10.user.controller.SuperPostController;
import com.fr.decision.webservice.v10.user.controller.SuperUserController;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the management controllers of an operator: the Super ones, which see everything, to a
 * member of the super admin role, the Common ones, limited to what the operator manages, to
 * anyone else.
 */
public class ControllerFactory {

    /**
     * The custom role whose membership isSuperUser checks.
     */
    private static final String SUPER_USER_CUSTOM_ROLE = "super-user-custom-role";

    /**
     * Volatile so that the double-checked creation below publishes a fully built factory to other
     * threads.
     */
    private static volatile ControllerFactory instance;

    public static ControllerFactory getInstance() {
        if (instance == null) {
            synchronized (ControllerFactory.class) {
                // Checked again under the lock, so that two threads passing the first check create
                // only one factory.
                if (instance == null) {
                    instance = new ControllerFactory();
                }
            }
        }
        return instance;
    }

    public UserController getUserController(String userId) throws Exception {
        return isSuperUser(userId) ? SuperUserController.KEY : CommonUserController.KEY;
    }

    public PostController getPostController(String userId) throws Exception {
        return isSuperUser(userId) ? SuperPostController.KEY : CommonPostController.KEY;
    }

    public AbstractDepartmentController getDepartmentController(String userId) throws Exception {
        return isSuperUser(userId) ? SuperDepartmentController.KEY : CommonDepartmentController.KEY;
    }

    public CustomRoleController getCustomRoleController(String userId) throws Exception {
        return isSuperUser(userId) ? SuperCustomRoleController.KEY : CommonCustomRoleController.KEY;
    }

    /**
     * The login checks of the user.
     */
    public AuthenticController getAuthenticController(String userId) throws Exception {
        // The same platform controller for every user id.
        return PlatformAuthenticController.KEY;
    }

    /**
     * Puts the authority details of a department on its tree node.
     */
    public static void setDepartmentPrivilegeDetails(DepartmentPostBean bean, List<AuthorityDetail> details) {
        List<PrivilegeDetailBean> beans = new ArrayList<PrivilegeDetailBean>();
        if (details != null) {
            for (AuthorityDetail detail : details) {
                // A missing authority type or value becomes -1 in that place. For example, a
                // detail with type 2 and a null value gives (2, -1).
                beans.add(new PrivilegeDetailBean(
                        detail.getAuthorityType() == null ? -1 : detail.getAuthorityType().toInteger(),
                        detail.getAuthorityValue() == null ? -1 : detail.getAuthorityValue().toInteger()));
            }
        }
        // Always set, replacing the bean's previous list. It is empty when details is null or
        // empty.
        bean.setPrivilegeDetailBeanList(beans);
    }

    private boolean isSuperUser(String userId) {
        // A null or empty id counts as not super, without querying the authority store.
        if (StringUtils.isEmpty(userId)) {
            return false;
        }
        try {
            return AuthorityContext.getInstance().getUserController().isUserInCustomRole(userId, SUPER_USER_CUSTOM_ROLE);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }
}
