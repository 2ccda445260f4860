/*
 * Maps a row of fine_custom_role to a JPA entity. Fields can be filled through the chained
 * methods, which assign and return this so a role can be built in one expression, or through the
 * usual getters and setters, which touch the same fields. The two operation types pass through
 * OperationTypeConverter on their way to and from the database.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.entity.converter.OperationTypeConverter;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A stored custom role.
 */
@Entity
@Table(name = "fine_custom_role")
public class CustomRoleEntity extends BaseEntity {

    @Column(name = "name", length = 255)
    private String name;

    /**
     * Alias is its own column, four times as long as name; name(...) and setName leave it
     * unchanged, so a caller that renames a role must set the alias too.
     */
    @Column(name = "alias", length = 1024)
    private String alias;

    @Column(name = "description", length = 1024)
    private String description;

    /**
     * A primitive boolean, so a role built without enable(true) is stored as disabled.
     */
    @Column(name = "enable")
    private boolean enable;

    /**
     * OperationTypeConverter writes these as integers and reads them back; a null type stays null.
     */
    @Convert(converter = OperationTypeConverter.class)
    @Column(name = "creationType")
    private OperationType creationType;

    @Convert(converter = OperationTypeConverter.class)
    @Column(name = "lastOperationType")
    private OperationType lastOperationType;

    /**
     * Delegates to the inherited setId, so a chain such as new
     * CustomRoleEntity().id(x).name(n).enable(true) returns one entity with all three set.
     */
    public CustomRoleEntity id(String id) {
        setId(id);
        return this;
    }

    public CustomRoleEntity name(String name) {
        this.name = name;
        return this;
    }

    public CustomRoleEntity alias(String alias) {
        this.alias = alias;
        return this;
    }

    public CustomRoleEntity description(String description) {
        this.description = description;
        return this;
    }

    public CustomRoleEntity enable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public CustomRoleEntity creationType(OperationType creationType) {
        this.creationType = creationType;
        return this;
    }

    public CustomRoleEntity lastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public OperationType getCreationType() {
        return creationType;
    }

    public void setCreationType(OperationType creationType) {
        this.creationType = creationType;
    }

    public OperationType getLastOperationType() {
        return lastOperationType;
    }

    public void setLastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
    }
}
