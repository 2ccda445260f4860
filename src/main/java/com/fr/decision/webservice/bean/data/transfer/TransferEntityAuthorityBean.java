/*
 * Carries one authority entry of an exported entity in plain form, a role id plus three integers,
 * so it can be written into the package and turned back into a record on import. An empty
 * constructor with setters sits beside the full constructor.
 */
package com.fr.decision.webservice.bean.data.transfer;

/**
 * One authority entry on an exported entity: the role (id and role type), the authority kind and
 * the value, as their stored integers.
 */
public class TransferEntityAuthorityBean {

    private String roleId;

    /**
     * The role type, authority type and authority value hold the integers that export gets from
     * toInteger and that import turns back with fromInteger.
     */
    private int roleType;

    private int authorityType;

    private int authority;

    /**
     * Leaves the role id null and each integer at zero until the setters fill them.
     */
    public TransferEntityAuthorityBean() {
    }

    public TransferEntityAuthorityBean(String roleId, int roleType, int authorityType, int authority) {
        this.roleId = roleId;
        this.roleType = roleType;
        this.authorityType = authorityType;
        this.authority = authority;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public int getAuthorityType() {
        return authorityType;
    }

    public void setAuthorityType(int authorityType) {
        this.authorityType = authorityType;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

}
