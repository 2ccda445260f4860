/*
 * Carries one post's stored fields. Each can be set by a chainable method that returns this same
 * object or by a plain bean setter writing the same field. Unlike a department it has no parent id
 * or path field, so its place in the tree is not stored on the post itself.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.type.operation.OperationType;

/**
 * A post (job position); it is bound to departments through dep roles.
 */
public class Post extends AuthorityDetailRecord {

    private String name;

    private String alias;

    private String description;

    /**
     * A new post is enabled unless enable(false) or setEnable(false) is called.
     */
    private boolean enable = true;

    /**
     * Null until set, like lastOperationType; no default is chosen here.
     */
    private OperationType creationType;

    private OperationType lastOperationType;

    /**
     * Delegates to the inherited setId so the id lives in the base record, then returns this for
     * chaining.
     */
    public Post id(String id) {
        setId(id);
        return this;
    }

    public Post name(String name) {
        this.name = name;
        return this;
    }

    public Post alias(String alias) {
        this.alias = alias;
        return this;
    }

    public Post description(String description) {
        this.description = description;
        return this;
    }

    public Post enable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public Post creationType(OperationType creationType) {
        this.creationType = creationType;
        return this;
    }

    public Post lastOperationType(OperationType lastOperationType) {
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

    @Override
    public String toString() {
        // Prints description and the enable flag as well as id, name and alias, but not the
        // operation types.
        return "Post{id=" + getId() + ", " + "name=" + name + ", " + "alias=" + alias + ", " + "description=" + description + ", " + "enable=" + enable + "}";
    }
}
