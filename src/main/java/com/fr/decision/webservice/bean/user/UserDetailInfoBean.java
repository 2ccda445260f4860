/*
 * Holds what a user is for display: a display name and lists of department names, post names,
 * department-post maps and custom role names. Each list starts empty rather than null, so a bean
 * whose setters were not called still holds empty lists. The setters replace a whole list, and a
 * null passed in is kept.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a user is: display name, departments, posts (with the department path) and custom roles.
 */
public class UserDetailInfoBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String displayName;
    private List<String> departmentNames = new ArrayList<String>();
    private List<String> postNames = new ArrayList<String>();
    /**
     * One map per department post; the keys are not fixed here and come from the code that fills
     * the list.
     */
    private List<Map<String, String>> departmentPosts = new ArrayList<Map<String, String>>();
    private List<String> customRoleNames = new ArrayList<String>();

    public UserDetailInfoBean() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getDepartmentNames() {
        return departmentNames;
    }

    public void setDepartmentNames(List<String> departmentNames) {
        this.departmentNames = departmentNames;
    }

    public List<String> getPostNames() {
        return postNames;
    }

    public void setPostNames(List<String> postNames) {
        this.postNames = postNames;
    }

    public List<Map<String, String>> getDepartmentPosts() {
        return departmentPosts;
    }

    public void setDepartmentPosts(List<Map<String, String>> departmentPosts) {
        this.departmentPosts = departmentPosts;
    }

    public List<String> getCustomRoleNames() {
        return customRoleNames;
    }

    public void setCustomRoleNames(List<String> customRoleNames) {
        this.customRoleNames = customRoleNames;
    }
}
