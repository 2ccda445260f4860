/*
 * Carries one department's stored fields, and each field can be set two ways: a chainable method
 * that returns this same object, or a plain bean setter that writes the same field. Both styles
 * can be mixed while building. The id is kept by the inherited record through setId and getId.
 * Nothing here keeps parentId and fullPath in step with each other, so whoever changes a
 * department's parent must rebuild its path as well.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.type.operation.OperationType;

/**
 * A department of the organisation tree. The parent is a department id (the root is
 * "decision-dep-root"); the full path holds the ids of all ancestors joined by "-_-", top first
 * (empty for a top level department).
 */
public class Department extends AuthorityDetailRecord {

    private String name;

    private String alias;

    private String parentId;

    /**
     * Starts as an empty string rather than null, so a department built without a path reads as
     * top level and string work on the path needs no null check.
     */
    private String fullPath = "";

    private String description;

    /**
     * A new department is enabled unless enable(false) or setEnable(false) is called.
     */
    private boolean enable = true;

    /**
     * Both operation types stay null until they are set; no default is chosen here.
     */
    private OperationType creationType;

    private OperationType lastOperationType;

    /**
     * Delegates to the inherited setId so the id lives in the base record, then returns this for
     * chaining.
     */
    public Department id(String id) {
        setId(id);
        return this;
    }

    public Department name(String name) {
        this.name = name;
        return this;
    }

    public Department alias(String alias) {
        this.alias = alias;
        return this;
    }

    public Department parentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public Department fullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public Department description(String description) {
        this.description = description;
        return this;
    }

    public Department enable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public Department creationType(OperationType creationType) {
        this.creationType = creationType;
        return this;
    }

    public Department lastOperationType(OperationType lastOperationType) {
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

    @Override
    public String toString() {
        // Lists only id, name, alias, parent and path; description, the enable flag and the
        // operation types are left out.
        return "Department{id=" + getId() + ", " + "name=" + name + ", " + "alias=" + alias + ", " + "parentId=" + parentId + ", " + "fullPath=" + fullPath + "}";
    }
}
