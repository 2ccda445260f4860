package com.fr.decision.authority.controller;

import com.fr.stable.db.annotation.DataOperatorAction;

/**
 * The authority entries' registry of authority entity kinds: the number under which the entries
 * on each kind of authority entity are stored.
 */
public interface AuthorityController {

    /**
     * The authority entity type of a data class: 0 for null (the entries of the authority tree
     * itself), else the number an external authority controller registered for the class.
     *
     * @throws IllegalArgumentException for a class that no controller registered
     */
    int getAuthorityEntityType(Class cls);

    /**
     * Removes the authority entries of the department post; with an empty department and post,
     * those of department posts that no longer exist.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearDepAuthorityValue(String departmentId, String postId) throws Exception;
}
