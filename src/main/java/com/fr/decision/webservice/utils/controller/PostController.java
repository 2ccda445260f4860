/*
 * Each method takes the operator's user id first, so the posts and department posts returned are
 * those that operator may see. A keyword, where given, filters them by text.
 */
package com.fr.decision.webservice.utils.controller;

import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Post;
import com.fr.stable.query.data.DataList;

/**
 * The posts and department posts of the management pages as the operator may see them.
 */
public interface PostController {

    Post[] getPositions(String userId, String keyword) throws Exception;

    Post[] getPositionsUnderParentDepartment(String userId, String parentDepartId, String keyword) throws Exception;

    DepItem[] getDepPositionsUnderParentDepartment(String userId, String parentDepartId) throws Exception;

    DepItem[] searchDepRoles(String userId, String keyword) throws Exception;

    /**
     * Paged form of the other searchDepRoles: page and count choose the slice, returned as a
     * DataList.
     */
    DataList<DepItem> searchDepRoles(String userId, int page, int count, String keyword) throws Exception;

    DepItem[] getDepartmentPostTree(String userId) throws Exception;
}
