/*
 * Declares the JPA static metamodel for ContainerMessage, adding no attributes beyond
 * AbstractMessage_.
 */
package com.fr.decision.system.monitor.container;

import com.fr.log.message.AbstractMessage_;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ContainerMessage.class)
public abstract class ContainerMessage_ extends AbstractMessage_{
}
