/*
 * Maps one stored authority row to the fine_authority table through JPA annotations on the fields.
 * Converters turn the role type, authority type and value into column values and back. Each field
 * can be set by a chainable method returning this same object or by a plain bean setter writing
 * the same field, so a row can be built in one expression before saving.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.entity.converter.AuthorityTypeConverter;
import com.fr.decision.authority.entity.converter.AuthorityValueConverter;
import com.fr.decision.authority.entity.converter.RoleTypeConverter;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A stored authority entry: the role (roleId of roleType) has the value (authority) of a kind
 * (authorityType) on an authority entity (authorityEntityId, of the class numbered
 * authorityEntityType).
 */
@Entity
@Table(name = "fine_authority")
public class AuthorityEntity extends BaseEntity {

    /**
     * Capped at 255 characters in the column, as is authorityEntityId, so a longer id does not fit
     * the column.
     */
    @Column(name = "roleId", length = 255)
    private String roleId;

    /**
     * The converter decides how a RoleType is written to the column and read back; the field
     * itself holds the RoleType object.
     */
    @Convert(converter = RoleTypeConverter.class)
    @Column(name = "roleType")
    private RoleType roleType;

    @Column(name = "authorityEntityId", length = 255)
    private String authorityEntityId;

    /**
     * A primitive int, so a row built without authorityEntityType stores 0 rather than null.
     */
    @Column(name = "authorityEntityType")
    private int authorityEntityType;

    @Convert(converter = AuthorityTypeConverter.class)
    @Column(name = "authorityType")
    private AuthorityType authorityType;

    /**
     * Field and column share the name authority, although the type is AuthorityValue. Queries by
     * property name must therefore use authority.
     */
    @Convert(converter = AuthorityValueConverter.class)
    @Column(name = "authority")
    private AuthorityValue authority;

    /**
     * Delegates to the inherited setId so the id lives in the base entity, then returns this for
     * chaining.
     */
    public AuthorityEntity id(String id) {
        setId(id);
        return this;
    }

    public AuthorityEntity roleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public AuthorityEntity roleType(RoleType roleType) {
        this.roleType = roleType;
        return this;
    }

    public AuthorityEntity authorityEntityId(String authorityEntityId) {
        this.authorityEntityId = authorityEntityId;
        return this;
    }

    public AuthorityEntity authorityEntityType(int authorityEntityType) {
        this.authorityEntityType = authorityEntityType;
        return this;
    }

    public AuthorityEntity authorityType(AuthorityType authorityType) {
        this.authorityType = authorityType;
        return this;
    }

    public AuthorityEntity authority(AuthorityValue authority) {
        this.authority = authority;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public void setRoleType(RoleType roleType) {
        this.roleType = roleType;
    }

    public String getAuthorityEntityId() {
        return authorityEntityId;
    }

    public void setAuthorityEntityId(String authorityEntityId) {
        this.authorityEntityId = authorityEntityId;
    }

    public int getAuthorityEntityType() {
        return authorityEntityType;
    }

    public void setAuthorityEntityType(int authorityEntityType) {
        this.authorityEntityType = authorityEntityType;
    }

    public AuthorityType getAuthorityType() {
        return authorityType;
    }

    public void setAuthorityType(AuthorityType authorityType) {
        this.authorityType = authorityType;
    }

    public AuthorityValue getAuthority() {
        return authority;
    }

    public void setAuthority(AuthorityValue authority) {
        this.authority = authority;
    }
}
