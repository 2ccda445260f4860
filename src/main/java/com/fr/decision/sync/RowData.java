/*
 * Collects, for one row number of the sync data set, the user, department, post and custom role it
 * gives. Only the row number is set at construction; the other four start null and are filled
 * through their setters, so any getter returns null for a part not yet set.
 */
package com.fr.decision.sync;

import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;

/**
 * What one row of the sync data set gives, filled in step by step: the user, department, post
 * and custom role.
 */
public class RowData {

    /**
     * The only final field; the row number cannot change after the object is made.
     */
    private final int row;
    private User user;
    private Department department;
    private Post post;
    private CustomRole customRole;

    public RowData(int row) {
        this.row = row;
    }

    public int getRow() {
        return row;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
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

    public CustomRole getCustomRole() {
        return customRole;
    }

    public void setCustomRole(CustomRole customRole) {
        this.customRole = customRole;
    }
}
