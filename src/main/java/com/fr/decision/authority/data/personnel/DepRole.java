package com.fr.decision.authority.data.personnel;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.stable.db.data.BaseDataRecord;

/**
 * A department post: the role of holding a post in a department. A department's own role has
 * the post id "" and a post-only role the department id "". The full path is the department
 * path down to the role's parent department (ids joined by "-_-"), so a post role's path ends
 * with its own department.
 */
public class DepRole extends BaseDataRecord {

    /**
     * Holds "" rather than null for a post-only role. Code that tells roles apart by empty ids
     * relies on this.
     */
    private String departmentId;

    /**
     * Holds "" rather than null for a department's own role.
     */
    private String postId;

    /**
     * Starts empty, so a role whose path is never set reads as having no departments above it.
     */
    private String fullPath = "";

    private OperationType creationType;

    private OperationType lastOperationType;

    /**
     * The fluent setters return this so a role can be built in one chain. They write the same
     * fields as the plain setters.
     */
    public DepRole id(String id) {
        setId(id);
        return this;
    }

    public DepRole departmentId(String departmentId) {
        this.departmentId = departmentId;
        return this;
    }

    public DepRole postId(String postId) {
        this.postId = postId;
        return this;
    }

    /**
     * For a post in department d2 under top-level d1, the path is "d1-_-d2". For d2's own role it
     * is "d1".
     */
    public DepRole fullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public DepRole creationType(OperationType creationType) {
        this.creationType = creationType;
        return this;
    }

    public DepRole lastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
        return this;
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
        // Leaves out the operation types; the id, both ids and the path are enough to tell roles
        // apart in logs.
        return "DepRole{id=" + getId() + ", " + "departmentId=" + departmentId + ", " + "postId=" + postId + ", " + "fullPath=" + fullPath + "}";
    }
}
