/*
 * Maps a row of fine_user_role_middle to a JPA entity linking one user id to one role id, with the
 * role type stored through RoleTypeConverter. The chained methods and the setters write the same
 * fields.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.entity.converter.RoleTypeConverter;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A stored membership of a user in a dep role or a custom role.
 */
@Entity
@Table(name = "fine_user_role_middle")
public class UserRoleMiddleEntity extends BaseEntity {

    @Column(name = "userId", length = 255)
    private String userId;

    /**
     * The id alone does not say which role table it points into; read it together with roleType.
     */
    @Column(name = "roleId", length = 255)
    private String roleId;

    /**
     * Written as an integer by RoleTypeConverter; a null type stays null.
     */
    @Convert(converter = RoleTypeConverter.class)
    @Column(name = "roleType")
    private RoleType roleType;

    /**
     * Delegates to the inherited setId so a link can be built in one chain.
     */
    public UserRoleMiddleEntity id(String id) {
        setId(id);
        return this;
    }

    public UserRoleMiddleEntity userId(String userId) {
        this.userId = userId;
        return this;
    }

    public UserRoleMiddleEntity roleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public UserRoleMiddleEntity roleType(RoleType roleType) {
        this.roleType = roleType;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
}
