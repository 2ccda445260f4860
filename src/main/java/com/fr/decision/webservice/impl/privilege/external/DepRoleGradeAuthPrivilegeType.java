/*
 * Graded-authorization type for department roles: its find queries are narrowed to roleType DEP,
 * its children come from the grade controller, and node names resolve to a department's full path.
 * The root department role is mapped straight to a locale key. Name lookups never throw; failures
 * are logged and give an empty string.
 */
package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.webservice.v10.user.DepartmentService;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.List;

/**
 *
 * 分级授权 - 按部门角色管理
 */
public class DepRoleGradeAuthPrivilegeType extends AbstractGradeAuthPrivilegeType {

    public static final DepRoleGradeAuthPrivilegeType KEY = new DepRoleGradeAuthPrivilegeType();

    @Override
    public String externalType() {
        return "depRole";
    }

    @Override
    public QueryCondition generateRoleQueryCondition(QueryCondition queryCondition) {
        // Uses the same copy-then-filter step as the custom-role type, but with RoleType.DEP.
        return this.cloneOriginQueryCondition(queryCondition)
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP));
    }

    @Override
    public GradeAuthority[] findChildren(String nodeId, QueryCondition queryCondition) throws Exception {
        // The caller's condition is passed as is, not through generateRoleQueryCondition, so no
        // roleType filter applies here. A null list from the controller becomes an empty array.
        List<GradeAuthority> gradeAuthorityList = getAuthorityController().findChildren(nodeId, queryCondition);
        if (gradeAuthorityList != null) {
            return gradeAuthorityList.toArray(new GradeAuthority[0]);
        } else {
            return new GradeAuthority[0];
        }
    }

    @Override
    public String getDetailNodeName(String depRoleId) {
        // The root id is checked first and answered with a locale key without any controller
        // lookup.
        if (ComparatorUtils.equals(depRoleId, AbstractController.ROOT_DEP_ROLE_ID)) {
            return "Dec-All_Departments";
        }
        try {
            // The depRole id is resolved to its department, and that department's full path from
            // DepartmentService is returned. A missing DepRole gives an empty string, and so does
            // an exception, after it has been logged.
            DepRole depRole = AuthorityContext.getInstance().getDepartmentController().getDepRoleById(depRoleId);
            return (depRole == null) ? "" : DepartmentService.getInstance().getDepartmentFullPath(depRole.getDepartmentId());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return "";
    }
}
