package com.fr.decision.webservice.impl.user;

/**
 * A page of a user list: the page (from 1), the page size, the search keyword and the one column
 * searched (empty for user name and real name). A page or count of 0 asks for all.
 */
public class UserPageQueryBasicParam {

    private int page;
    private int count;
    private String keyword;
    /**
     * Every constructor overwrites this; the shorter ones pass "" for searchBy.
     */
    private String searchBy = "";

    public UserPageQueryBasicParam(int page, int count, String keyword, String searchBy) {
        this.page = page;
        this.count = count;
        this.keyword = keyword;
        // searchBy can be null only through this constructor; the others always give an empty
        // string.
        this.searchBy = searchBy;
    }

    public UserPageQueryBasicParam(int page, int count, String keyword) {
        this(page, count, keyword, "");
    }

    /**
     * All users that match the keyword, unpaged.
     */
    public UserPageQueryBasicParam(String keyword) {
        this(0, 0, keyword, "");
    }

    public int getPage() {
        return page;
    }

    public int getCount() {
        return count;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSearchBy() {
        return searchBy;
    }
}
