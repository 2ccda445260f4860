// Stand-in for the JPA static metamodel of the platform's base of a metrics record.
package com.fr.log.message;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Stand-in for the JPA static metamodel of {@link AbstractMessage}.
 */
@StaticMetamodel(AbstractMessage.class)
public abstract class AbstractMessage_ {
    public static volatile SingularAttribute<AbstractMessage, Long> time;
}
