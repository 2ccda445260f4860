package com.fr.decision.authority.data;

import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the department-post tree: a department, or a post under the department named by
 * postDepartmentId. parentNames holds the names of the departments above it, top first.
 */
public class DepItem {

    private Department department;
    private Post post;
    private String postDepartmentId;
    /**
     * Starts as an empty list, so a node built without names has no departments above it rather
     * than null.
     */
    private List<String> parentNames = new ArrayList<String>();

    public boolean isDepartment() {
        return department != null;
    }

    /**
     * The id of the department or of the post.
     */
    public String getId() {
        // Department wins when both department and post are set, because isDepartment checks only
        // department. A post item with no post gives the empty id rather than failing.
        return isDepartment() ? department.getId() : post == null ? StringUtils.EMPTY : post.getId();
    }

    /**
     * The parent node's id: the parent department of a department, the department of a post.
     */
    public String getParentId() {
        // For a department, postDepartmentId is ignored and the department's own parentId is used.
        // A top-level department therefore reports the department root id.
        return isDepartment() ? department.getParentId() : postDepartmentId;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public String getPostDepartmentId() {
        return postDepartmentId;
    }

    public void setPostDepartmentId(String postDepartmentId) {
        this.postDepartmentId = postDepartmentId;
    }

    public List<String> getParentNames() {
        return parentNames;
    }

    public void setParentNames(List<String> parentNames) {
        this.parentNames = parentNames;
    }
}
