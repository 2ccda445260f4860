/*
 * Custom-role operations that go through the grade authority controller, with
 * AuthorizeAuthorityType.TYPE as the authority type.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.CustomRole;
import com.fr.stable.query.condition.QueryCondition;

public class CommonCustomRoleController extends AbstractCustomRoleController {

    /**
     * Shared instance of this controller.
     */
    public static final CommonCustomRoleController KEY = new CommonCustomRoleController();

    protected GradeAuthorityController getAuthorityController() throws Exception {
        return AuthorityContext.getInstance().getAuthorityController(GradeAuthorityController.class);
    }

    protected AuthorityType getAuthorityType() {
        return AuthorizeAuthorityType.TYPE;
    }

    /**
     * Stores the role, then grants the given user ACCEPT on the role's id under this controller's
     * authority type; the grant uses the id the role holds after add.
     */
    @Override
    public void addCustomRole(String userId, CustomRole customRole) throws Exception {
        AuthorityContext.getInstance().getCustomRoleController().add(customRole);
        getAuthorityController().setUserAuthorityValue(userId, AuthorityValue.ACCEPT, customRole.getId(), getAuthorityType());
    }

    /**
     * Narrows a custom-role query to roles the user manages by delegating to the grade authority
     * controller.
     */
    @Override
    protected QueryCondition filterCustomCondition(String userId, QueryCondition queryCondition) throws Exception {
        return getAuthorityController().createManagerCustomRoleQueryCondition(queryCondition, userId);
    }
}
