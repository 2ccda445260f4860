package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.db.data.BaseDataRecord;

import java.util.List;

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

    /**
     * The authority tree node of the id with its extra data (a home page's pages), or null.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    Authority getById(String id) throws Exception;

    /**
     * Stores a new node with its extra data; a node without id gets a new one, a node without
     * full path gets its parent's full path and its own id.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void add(Authority authority) throws Exception;

    /**
     * Stores the node's parent, name, full path and what it opens (not its extra data).
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void update(Authority authority) throws Exception;

    /**
     * Stores the extra data of the expand type under the record's id (its node's id).
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void updateExpandData(BaseDataRecord expandDataRecord, int expandType) throws Exception;

    /**
     * The authority entries on the tree node.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<AuthorityRecord> getAuthorityRecords(String authorityEntityId) throws Exception;

    /**
     * Replaces the authority entries on the tree node by the records.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setAuthorityRecords(String authorityEntityId, List<AuthorityRecord> records) throws Exception;
}
