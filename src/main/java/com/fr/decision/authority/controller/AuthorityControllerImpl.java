package com.fr.decision.authority.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the authority entity types that the external authority controllers register for their
 * data classes.
 */
public class AuthorityControllerImpl implements AuthorityController {

    public static final int DEFAULT_ENTITY_TYPE = 0;

    private final Map<Class, Integer> entityTypes = new ConcurrentHashMap<Class, Integer>();

    /**
     * Registers the entity type of an external authority's data class.
     */
    public void registerEntityType(Class cls, int authorityEntityType) {
        entityTypes.put(cls, authorityEntityType);
    }

    @Override
    public int getAuthorityEntityType(Class cls) {
        if (cls == null) {
            return DEFAULT_ENTITY_TYPE;
        }
        Integer type = entityTypes.get(cls);
        if (type == null) {
            throw new IllegalArgumentException("no authority entity type registered for " + cls.getName());
        }
        return type;
    }
}
