package com.fr.decision.webservice.impl.user;

import java.util.Set;

/**
 * Limits a user list to the users of the given department posts (dep roles), and with
 * containsNoDepRoleUser also to the users that are in none.
 */
public class UserQueryDepFilterParam {

    private Set<String> depRoleIds;
    private boolean containsNoDepRoleUser;

    public UserQueryDepFilterParam(Set<String> depRoleIds, boolean containsNoDepRoleUser) {
        // The set is kept as given, not copied, so later changes by the caller show here; it may
        // be null.
        this.depRoleIds = depRoleIds;
        this.containsNoDepRoleUser = containsNoDepRoleUser;
    }

    public Set<String> getDepRoleIds() {
        return depRoleIds;
    }

    public boolean isContainsNoDepRoleUser() {
        return containsNoDepRoleUser;
    }
}
