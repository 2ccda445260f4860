/*
 * Carries the post ids to add and to remove, stored as lists but read and written as arrays.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;

import java.util.Arrays;
import java.util.List;

public class DepPostUpdateBean extends BaseBean {

    private static final long serialVersionUID = 4905400065812349213L;

    private List<String> addPostIds;

    private List<String> removePostIds;

    public String[] getAddPostIds() {
        // Returns null when never set and a new array otherwise, so an unset field stays
        // distinguishable from an empty one.
        if (addPostIds != null) {
            return addPostIds.toArray(new String[0]);
        }
        return null;
    }

    public void setAddPostIds(String[] addPostIds) {
        // A null argument is ignored instead of clearing the stored list, so once set, a field
        // cannot be reset to null through this setter.
        if (addPostIds != null) {
            this.addPostIds = Arrays.asList(addPostIds);
        }
    }

    public String[] getRemovePostIds() {
        if (removePostIds != null) {
            return removePostIds.toArray(new String[0]);
        }
        return null;
    }

    public void setRemovePostIds(String[] removePostIds) {
        if (removePostIds != null) {
            this.removePostIds = Arrays.asList(removePostIds);
        }
    }
}
