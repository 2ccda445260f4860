/*
 * Wraps whichever dep role, custom role or user may be managed, and keeps the record id equal to
 * that object's id.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.personnel.DepRole;

/**
 * A grade authority: a dep role, custom role or user that may be managed. Its id is the id of
 * that role or user.
 */
public class GradeAuthority extends BaseAuthority {

    /**
     * Set on its own and never derived from which object was given, so it has to be set to match
     * that object.
     */
    private RoleType roleType;

    private DepRole depRole;

    private CustomRole customRole;

    private User user;

    public GradeAuthority roleType(RoleType roleType) {
        this.roleType = roleType;
        return this;
    }

    public GradeAuthority depRole(DepRole depRole) {
        this.depRole = depRole;
        // Each of the three object setters overwrites the id, so the one called last decides it.
        // Passing null clears the id while the other fields stay as they were.
        setId(depRole == null ? null : depRole.getId());
        return this;
    }

    public GradeAuthority customRole(CustomRole customRole) {
        this.customRole = customRole;
        setId(customRole == null ? null : customRole.getId());
        return this;
    }

    public GradeAuthority user(User user) {
        this.user = user;
        setId(user == null ? null : user.getId());
        return this;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public DepRole getDepRole() {
        return depRole;
    }

    public CustomRole getCustomRole() {
        return customRole;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "GradeAuthority{id=" + getId() + ", roleType=" + roleType + "}";
    }
}
