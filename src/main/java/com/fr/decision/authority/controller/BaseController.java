/*
 * Declares the storage operations shared by one kind of record, from single rows by id to rows
 * selected by a query condition, each marked as changing or reading data.
 */
package com.fr.decision.authority.controller;

import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;

/**
 * Storage of one kind of record; the annotations tell the proxy hooks whether a call changes data
 * (run in a transaction) or only reads it.
 */
public interface BaseController<T> {

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void add(T record) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    T getById(String id) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void update(T record) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void remove(String id) throws Exception;

    /**
     * Removes every row the condition selects, unlike remove(String), which takes one id.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void remove(QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> find(QueryCondition queryCondition) throws Exception;

    /**
     * A single row for the condition, where find returns all of them.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    T findOne(QueryCondition queryCondition) throws Exception;

    /**
     * The rows of the condition together with a total count, which is used for paging.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<T> findWithTotalCount(QueryCondition queryCondition) throws Exception;
}
