package com.fr.decision.sync;

/**
 * A role a user is in: its id and its role type (as RoleType's integer).
 */
public class Role {

    private final String roleId;
    /**
     * The RoleType integer, as in RoleType.DEP.toInteger() or RoleType.CUSTOM.toInteger().
     */
    private final int roleType;

    public Role(String roleId, int roleType) {
        this.roleId = roleId;
        this.roleType = roleType;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleType() {
        return roleType;
    }
}
