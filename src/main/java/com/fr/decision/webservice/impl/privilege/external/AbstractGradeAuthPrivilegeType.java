/*
 * Shared base for graded-authorization privilege types, which all read GradeAuthority through
 * GradeAuthorityController with the authorize authority type. Each find method passes its role
 * identifiers and a rewritten query condition to the controller and turns the resulting list into
 * an array. The rewrite comes from generateRoleQueryCondition, which the custom-role and
 * department-role subclasses build by copying the caller's condition with
 * cloneOriginQueryCondition and adding a roleType filter.
 */
package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.controller.DefaultExternalAuthorityController;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.sort.SortItem;

import java.util.List;

/**
 * 分级授权权限类型
 *
 */
abstract class AbstractGradeAuthPrivilegeType extends AbstractExternalPrivilegeType<GradeAuthority> {

    /**
     * Must return a condition derived from the caller's and narrowed to this type's role kind;
     * each find method calls it once, just before querying.
     */
    public abstract QueryCondition generateRoleQueryCondition(QueryCondition queryCondition);

    @Override
    public String externalPrivilegeLocaleKey() {
        return "Dec-Authority_Personnel";
    }

    @Override
    public Class<GradeAuthority> externalClass() {
        return GradeAuthority.class;
    }

    @Override
    protected Class<? extends DefaultExternalAuthorityController<? extends BaseAuthority>> externalAuthorityControllerClass() {
        return GradeAuthorityController.class;
    }

    /**
     * Typed access to the same controller class that externalAuthorityControllerClass returns, so
     * the find methods can call grade-specific queries.
     */
    protected GradeAuthorityController getAuthorityController() throws Exception {
        return AuthorityContext.getInstance().getAuthorityController(GradeAuthorityController.class);
    }

    protected AuthorityType getAuthorityType() {
        return AuthorizeAuthorityType.TYPE;
    }

    @Override
    public GradeAuthority[] findByDepartmentPost(DepRole depRole, QueryCondition queryCondition) throws Exception {
        String departmentId = depRole.getDepartmentId();
        String postId = depRole.getPostId();
        // There is no empty-post branch here, unlike the connection type; both ids go to the
        // controller exactly as given.
        List<GradeAuthority> gradeAuthorities = getAuthorityController().findByDepartmentAndPost(departmentId, postId, this.getAuthorityType(), generateRoleQueryCondition(queryCondition));
        return gradeAuthorities.toArray(new GradeAuthority[0]);
    }

    @Override
    public GradeAuthority[] findByCustomRole(String roleId, QueryCondition queryCondition) throws Exception {
        List<GradeAuthority> gradeAuthorities = getAuthorityController().findByCustomRole(roleId, this.getAuthorityType(), generateRoleQueryCondition(queryCondition));
        return gradeAuthorities.toArray(new GradeAuthority[0]);
    }

    @Override
    public GradeAuthority[] findByUser(String userId, QueryCondition queryCondition) throws Exception {
        List<GradeAuthority> gradeAuthorities = getAuthorityController().findByUserWithFakeAuthority(userId, this.getAuthorityType(), generateRoleQueryCondition(queryCondition));
        return gradeAuthorities.toArray(new GradeAuthority[0]);
    }

    /**
     * Builds a new condition carrying the original's skip, count and sort items, plus the direct
     * child restrictions of its root restriction, so a subclass can add a filter without changing
     * the caller's object. Example: skip 20, count 10, sort by name descending and children a and
     * b give a new condition with skip 20, count 10, the same sort, and a then b added in that
     * order.
     */
    QueryCondition cloneOriginQueryCondition(QueryCondition originQueryCondition) {
        QueryCondition qc = QueryFactory.create()
                .skip(originQueryCondition.getSkip())
                .count(originQueryCondition.getCount());
        for (SortItem item : originQueryCondition.getSortList()) {
            qc.addSort(item.getColumnName(), item.isDesc());
        }
        for (Restriction restriction : originQueryCondition.getRestriction().getChildRestrictions()) {
            qc.addRestriction(restriction);
        }
        return qc;
    }
}
