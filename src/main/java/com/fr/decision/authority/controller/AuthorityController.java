package com.fr.decision.authority.controller;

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
}
