package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * Which users a select-all or clear-all acts on: those matching the keyword in the department posts.
 */
public class UserClearSelectAllBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Empty, not null, by default, so readers get an empty string when no keyword is sent.
     * depPostIds stays null until set.
     */
    private String keyword = "";
    private String[] depPostIds;

    public UserClearSelectAllBean() {
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String[] getDepPostIds() {
        return depPostIds;
    }

    public void setDepPostIds(String[] depPostIds) {
        this.depPostIds = depPostIds;
    }
}
