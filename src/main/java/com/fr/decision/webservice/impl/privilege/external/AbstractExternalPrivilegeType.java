/*
 * Base for external privilege types, where each read, update and clear method takes the
 * AuthorityContext singleton, asks it for the controller whose class the subclass names, and
 * forwards its arguments to that controller. Role and detail objects are unpacked into plain ids,
 * values and flags on the way. This class keeps no state of its own, and it fetches the controller
 * again on every call. Subclasses supply the controller class and the type-specific lookups.
 * getRoleRestriction defaults to null.
 */
package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.controller.DefaultExternalAuthorityController;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.webservice.impl.privilege.UpdatePrivilegeClearOption;
import com.fr.stable.query.restriction.Restriction;

import java.util.List;
import java.util.Set;

public abstract class AbstractExternalPrivilegeType<T extends BaseAuthority> implements ExternalPrivilegeType<T> {

    /**
     * Picks the controller that every inherited method delegates to; it is called afresh at the
     * start of each operation, so the value it returns decides where all reads and writes go.
     */
    protected abstract Class<? extends DefaultExternalAuthorityController<? extends BaseAuthority>> externalAuthorityControllerClass();

    @Override
    public List<AuthorityRecord> findAuthorityRecordByRoleId(String roleId, RoleType roleType) throws Exception {
        // Role id and role type are passed through untouched, and the controller's list is
        // returned as is.
        return AuthorityContext.getInstance().getAuthorityController(this.externalAuthorityControllerClass())
                .findAuthorityRecordByRoleId(roleId, roleType);
    }

    @Override
    public void updateByDepartmentPost(DepRole depRole, String nodeId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception {
        // Department and post ids come from depRole, and value and type come from detail; only
        // this variant passes both clear flags, while the custom-role and user variants pass
        // isClearChildNodeAuth alone.
        AuthorityContext.getInstance().getAuthorityController(this.externalAuthorityControllerClass())
                .setDepAuthorityValue(depRole.getDepartmentId(), depRole.getPostId(), detail.getAuthorityValue(), nodeId, detail.getAuthorityType(), option.isClearChildNodeAuth(), option.isClearChildDepAuth());
    }

    @Override
    public void updateByCustomRole(String customRoleId, String nodeId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception {
        AuthorityContext.getInstance().getAuthorityController(this.externalAuthorityControllerClass())
                .setCustomAuthorityValue(customRoleId, detail.getAuthorityValue(), nodeId, detail.getAuthorityType(), option.isClearChildNodeAuth());
    }

    @Override
    public void updateByUser(String userId, String nodeId, AuthorityDetail detail, UpdatePrivilegeClearOption option) throws Exception {
        AuthorityContext.getInstance().getAuthorityController(this.externalAuthorityControllerClass())
                .setUserAuthorityValue(userId, detail.getAuthorityValue(), nodeId, detail.getAuthorityType(), option.isClearChildNodeAuth());
    }

    @Override
    public void clearByDepartmentPost(String depId, String postId) throws Exception {
        // Clearing needs only the role identifiers; no node id or authority type narrows it,
        // unlike clearByRoleRestriction.
        AuthorityContext.getInstance().getAuthorityController(this.externalAuthorityControllerClass())
                .clearDepExternalAuthority(depId, postId);
    }

    @Override
    public void clearByCustomRole(String customRoleId) throws Exception {
        AuthorityContext.getInstance().getAuthorityController(this.externalAuthorityControllerClass())
                .clearCustomExternalAuthority(customRoleId);
    }

    @Override
    public void clearByUser(String userId) throws Exception {
        AuthorityContext.getInstance().getAuthorityController(this.externalAuthorityControllerClass())
                .clearUserExternalAuthority(userId);
    }

    @Override
    public void clearByRoleRestriction(Restriction restriction, String roleKey, RoleType roleType, String nodeId, Set<AuthorityType> authorityTypes) throws Exception {
        // Every argument, including the restriction, goes to the controller unchanged, so the node
        // and authority types to clear are chosen entirely by the caller.
        AuthorityContext.getInstance().getAuthorityController(this.externalAuthorityControllerClass())
                .clearAuthorityWithRoleRestriction(restriction, roleKey, roleType, nodeId, authorityTypes);
    }

    @Override
    public Restriction getRoleRestriction(String roleKey, String nodeId) throws Exception {
        // Default is no role restriction: callers get null unless a subclass overrides this.
        return null;
    }
}
