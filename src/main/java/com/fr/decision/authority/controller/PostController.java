package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.Post;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;

import java.util.Collection;
import java.util.List;

/**
 * Storage of the posts and of their places in departments (dep roles). Adding a post also adds
 * its post-only dep role; removing one removes all its dep roles with their memberships and
 * authority entries.
 */
public interface PostController extends BaseController<Post> {

    /**
     * Both must exist. Binding a pair that is already bound adds nothing.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addPostToDepartment(String postId, String departmentId) throws Exception;

    /**
     * Only this binding goes; the post and its other dep roles stay.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removePostFromDepartment(String postId, String departmentId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Post> findByDepartment(String departmentId, QueryCondition queryCondition) throws Exception;

    /**
     * Posts of the dep roles the user holds.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Post> findByUser(String userId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Post> findIn(String column, Collection<?> values, QueryCondition queryCondition) throws Exception;
}
