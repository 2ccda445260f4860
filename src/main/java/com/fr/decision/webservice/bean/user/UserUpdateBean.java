package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * Users to add to and remove from a department post, role or product type, or to delete.
 */
public class UserUpdateBean extends BaseBean {

    /**
     * Fixed at 1 so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String[] addUserIds;
    private String[] removeUserIds;

    public UserUpdateBean() {
    }

    public String[] getAddUserIds() {
        return addUserIds;
    }

    public void setAddUserIds(String[] addUserIds) {
        // The array is stored and returned as given, not copied, so later changes by the caller
        // show through.
        this.addUserIds = addUserIds;
    }

    public String[] getRemoveUserIds() {
        return removeUserIds;
    }

    public void setRemoveUserIds(String[] removeUserIds) {
        this.removeUserIds = removeUserIds;
    }
}
