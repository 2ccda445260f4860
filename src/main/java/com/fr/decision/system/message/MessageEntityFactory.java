package com.fr.decision.system.message;

import com.fr.decision.system.entity.message.AbstractMessageEntity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The entity classes of the message types, in the order they were registered. A type is
 * registered before SystemContext is initialized, so that its table is known to the database.
 */
public class MessageEntityFactory {

    /**
     * The LinkedHashSet keeps the order of registration and ignores a class registered a second
     * time.
     */
    private static final Set<Class<? extends AbstractMessageEntity>> CLASSES = new LinkedHashSet<Class<? extends AbstractMessageEntity>>();

    private MessageEntityFactory() {
    }

    public static synchronized void register(Class<? extends AbstractMessageEntity> entityClass) {
        CLASSES.add(entityClass);
    }

    /**
     * A copy of the registered classes.
     */
    public static synchronized Set<Class<? extends AbstractMessageEntity>> getAllClass() {
        // A copy, so callers can iterate it without the lock while other threads register.
        return new LinkedHashSet<Class<? extends AbstractMessageEntity>>(CLASSES);
    }
}
