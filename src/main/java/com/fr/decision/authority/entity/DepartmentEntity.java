/*
 * Maps a row of fine_department to a JPA entity: a department's name and search alias, its parent
 * link and ancestor path, its description, an enable flag and the two operation types. Each field
 * can be set through a chained method that assigns and returns this, or through a setter on the
 * same field. The entity itself keeps no two fields in step.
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
 * A stored department; the full path holds the ancestor department ids joined by "-_-".
 */
@Entity
@Table(name = "fine_department")
public class DepartmentEntity extends BaseEntity {

    @Column(name = "name", length = 255)
    private String name;

    /**
     * Kept apart from name; name(...) and setName never update it, so a rename must set both.
     */
    @Column(name = "alias", length = 1024)
    private String alias;

    /**
     * The parent's id as plain text. It and fullPath are stored independently, so moving a
     * department means updating both.
     */
    @Column(name = "parentId", length = 255)
    private String parentId;

    /**
     * Capped at 4000 characters, so depth is bounded by id length: if ids were 32 characters, each
     * level would take 35 with the separator and about 114 levels would fit.
     */
    @Column(name = "fullPath", length = 4000)
    private String fullPath;

    @Column(name = "description", length = 1024)
    private String description;

    /**
     * A primitive boolean, so a department built without enable(true) is stored as disabled.
     */
    @Column(name = "enable")
    private boolean enable;

    /**
     * Both operation types go through OperationTypeConverter as integers; a null type stays null
     * in the column.
     */
    @Convert(converter = OperationTypeConverter.class)
    @Column(name = "creationType")
    private OperationType creationType;

    @Convert(converter = OperationTypeConverter.class)
    @Column(name = "lastOperationType")
    private OperationType lastOperationType;

    /**
     * Delegates to the inherited setId so the id can be set inside a chain.
     */
    public DepartmentEntity id(String id) {
        setId(id);
        return this;
    }

    public DepartmentEntity name(String name) {
        this.name = name;
        return this;
    }

    public DepartmentEntity alias(String alias) {
        this.alias = alias;
        return this;
    }

    public DepartmentEntity parentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public DepartmentEntity fullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public DepartmentEntity description(String description) {
        this.description = description;
        return this;
    }

    public DepartmentEntity enable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public DepartmentEntity creationType(OperationType creationType) {
        this.creationType = creationType;
        return this;
    }

    public DepartmentEntity lastOperationType(OperationType lastOperationType) {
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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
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
