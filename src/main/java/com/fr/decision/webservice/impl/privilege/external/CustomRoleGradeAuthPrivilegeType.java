/*
 * Graded-authorization type for custom roles: its find queries are narrowed to roleType CUSTOM,
 * its nodes have no children, and a node id is shown as the custom role's name.
 */
package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 *
 * 分级授权 - 按角色管理
 */
public class CustomRoleGradeAuthPrivilegeType extends AbstractGradeAuthPrivilegeType {

    public static final CustomRoleGradeAuthPrivilegeType KEY = new CustomRoleGradeAuthPrivilegeType();

    @Override
    public String externalType() {
        return "customRole";
    }

    @Override
    public QueryCondition generateRoleQueryCondition(QueryCondition queryCondition) {
        // The copy is made before the filter is added, so the caller's condition stays as it was
        // and only the returned one carries roleType = CUSTOM.
        return this.cloneOriginQueryCondition(queryCondition)
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM));
    }

    @Override
    public GradeAuthority[] findChildren(String nodeId, QueryCondition queryCondition) throws Exception {
        return new GradeAuthority[0];
    }

    @Override
    public String getDetailNodeName(String roleId) {
        try {
            // An unknown role id yields an empty name. A lookup exception is logged and also
            // yields an empty name instead of propagating.
            CustomRole customRole = AuthorityContext.getInstance().getCustomRoleController().getById(roleId);
            return customRole != null ? customRole.getName() : "";
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
       return "";
    }
}
