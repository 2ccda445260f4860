/*
 * Describes where an authority came from, using chainable methods that return this same object. It
 * has getters but no plain setters, so its fields are changed only through those methods.
 */
package com.fr.decision.authority.data.detail;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;

/**
 * The role an authority detail comes from: a custom role, or a department and post (either side
 * may be null for a department-only or post-only role).
 */
public class AuthoritySource {

    /**
     * Set apart from the objects below and never inferred from which of them is present, so it has
     * to be set to match them.
     */
    private RoleType roleType;

    private CustomRole customRole;

    private Department department;

    private Post post;

    public AuthoritySource roleType(RoleType roleType) {
        this.roleType = roleType;
        return this;
    }

    public AuthoritySource customRole(CustomRole customRole) {
        this.customRole = customRole;
        return this;
    }

    public AuthoritySource department(Department department) {
        this.department = department;
        return this;
    }

    public AuthoritySource post(Post post) {
        this.post = post;
        return this;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public CustomRole getCustomRole() {
        return customRole;
    }

    public Department getDepartment() {
        return department;
    }

    public Post getPost() {
        return post;
    }

    @Override
    public String toString() {
        // String concatenation prints null for any part not set, and each nested object prints its
        // own toString.
        return "AuthoritySource{roleType=" + roleType + ", customRole=" + customRole + ", department=" + department + ", post=" + post + "}";
    }
}
