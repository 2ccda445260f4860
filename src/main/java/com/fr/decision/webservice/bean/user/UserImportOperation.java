package com.fr.decision.webservice.bean.user;

/**
 * How users are imported from a data set: CLEAR removes the hand-kept users, departments, posts
 * and roles first, KEEP adds to them.
 */
public enum UserImportOperation {
    /**
     * Reordering the constants changes ordinal() and the order of values().
     */
    CLEAR,
    KEEP
}
