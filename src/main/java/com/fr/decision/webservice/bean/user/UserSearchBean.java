/*
 * Carries the filter and paging of a user list request. The defaults make an empty request ask for
 * the first page of 20 users of any availability, with no keyword, with the total, and listing the
 * users inside the set.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * A search of a user list: page, page size, keyword, department posts, availability and whether the users in (contain) or not in the set are listed.
 */
public class UserSearchBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at 1 for the first page; no check keeps a value that is set positive.
     */
    private int page = 1;
    private int count = 20;
    private String keyword = "";
    private boolean needTotal = true;
    /**
     * Null by default, unlike keyword, which starts empty, so code reading it must allow for null.
     */
    private String[] depPostIds;
    private UserAvailableFilter userAvailableFilter = UserAvailableFilter.ALL;
    /**
     * True lists the users inside the chosen set, and false lists those outside it.
     */
    private boolean contain = true;

    public UserSearchBean() {
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isNeedTotal() {
        return needTotal;
    }

    public void setNeedTotal(boolean needTotal) {
        this.needTotal = needTotal;
    }

    public String[] getDepPostIds() {
        return depPostIds;
    }

    public void setDepPostIds(String[] depPostIds) {
        this.depPostIds = depPostIds;
    }

    public UserAvailableFilter getUserAvailableFilter() {
        return userAvailableFilter;
    }

    public void setUserAvailableFilter(UserAvailableFilter userAvailableFilter) {
        this.userAvailableFilter = userAvailableFilter;
    }

    public boolean isContain() {
        return contain;
    }

    public void setContain(boolean contain) {
        this.contain = contain;
    }
}
