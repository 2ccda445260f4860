/*
 * Carries one authority entry: the role holding it (role id with role type), the authority entity
 * it is on, its authority type and its value. The fluent setters each assign one field and return
 * the record, so a whole entry is built in one chain; nothing is checked, and a field never set
 * stays null.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;

/**
 * One stored authority entry as a role sees it: the entity it is on, its kind and its value.
 */
public class AuthorityRecord {

    /**
     * A role id means something only together with the role type, since dep and custom roles are
     * told apart by that type.
     */
    private String roleId;

    private RoleType roleType;

    /**
     * The id of the thing granted on, the same id a BaseAuthority carries.
     */
    private String authorityEntityId;

    private AuthorityType authorityType;

    private AuthorityValue authorityValue;

    public AuthorityRecord roleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public AuthorityRecord roleType(RoleType roleType) {
        this.roleType = roleType;
        return this;
    }

    public AuthorityRecord authorityEntityId(String authorityEntityId) {
        this.authorityEntityId = authorityEntityId;
        return this;
    }

    public AuthorityRecord authorityType(AuthorityType authorityType) {
        this.authorityType = authorityType;
        return this;
    }

    public AuthorityRecord authorityValue(AuthorityValue authorityValue) {
        this.authorityValue = authorityValue;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public String getAuthorityEntityId() {
        return authorityEntityId;
    }

    public AuthorityType getAuthorityType() {
        return authorityType;
    }

    public AuthorityValue getAuthorityValue() {
        return authorityValue;
    }
}
