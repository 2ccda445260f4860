package com.fr.decision.webservice.utils;

import java.util.List;

/**
 * Cuts one page out of a list: the page number (from 1, kept within the pages there are) and the
 * start (inclusive) and end (exclusive) indexes of that page.
 */
public class ListPageHelper<T> {

    private int pageNo;

    private int pageSize;

    private List<T> data;

    private int start;

    private int end;

    public ListPageHelper(int pageNo, int pageSize, List<T> data) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.data = data;
    }

    /**
     * Works out the page's indexes; a page size under 1 makes the whole list one page.
     */
    public static <T> ListPageHelper<T> computeIndex(ListPageHelper<T> helper) {
        // A null list counts as empty.
        int size = helper.data == null ? 0 : helper.data.size();
        if (helper.pageSize < 1) {
            // With no page size the page number is forced to 1, whatever was asked.
            helper.pageNo = 1;
            helper.start = 0;
            helper.end = size;
            return helper;
        }
        // This is a ceiling division, and an empty list still has one page. For example, 25 items
        // with size 10 give 3 pages.
        int pages = Math.max(1, (size + helper.pageSize - 1) / helper.pageSize);
        // A page under 1 becomes 1, and one past the end becomes the last. For example, page 5 of
        // those 3 pages gives page 3, start 20, end 25.
        helper.pageNo = Math.min(Math.max(1, helper.pageNo), pages);
        // The start never passes the list size, so cutting the list with start and end always
        // stays in range.
        helper.start = Math.min((helper.pageNo - 1) * helper.pageSize, size);
        helper.end = Math.min(helper.start + helper.pageSize, size);
        return helper;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
