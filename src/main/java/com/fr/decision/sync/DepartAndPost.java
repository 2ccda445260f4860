package com.fr.decision.sync;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.general.ComparatorUtils;

import java.util.Objects;

/**
 * A department post (dep role) of a sync: the department, the post (empty for the department's
 * own), who made it, and the path of departments above. Equal when department and post are.
 */
public class DepartAndPost {

    private final String departmentId;
    private final String postId;
    /**
     * The type and the full path take no part in equals or hashCode, so two values that differ
     * only in these are one map key.
     */
    private OperationType type;
    private String fullPath = "";

    public DepartAndPost(String departmentId, String postId) {
        this(departmentId, postId, null);
    }

    public DepartAndPost(String departmentId, String postId, OperationType type) {
        this.departmentId = departmentId;
        // A null post becomes "", so (dep, null) and (dep, "") make the same key.
        this.postId = postId == null ? "" : postId;
        this.type = type;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getPostId() {
        return postId;
    }

    public OperationType getType() {
        return type;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DepartAndPost)) {
            return false;
        }
        DepartAndPost other = (DepartAndPost) obj;
        return ComparatorUtils.equals(departmentId, other.departmentId) && ComparatorUtils.equals(postId, other.postId);
    }

    @Override
    public int hashCode() {
        // Hashed on the same two fields that equals compares.
        return Objects.hash(departmentId, postId);
    }
}
