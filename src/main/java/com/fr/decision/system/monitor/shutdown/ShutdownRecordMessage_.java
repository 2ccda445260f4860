/*
 * JPA static metamodel for ShutdownRecordMessage. It gives typed attribute references for node,
 * pid, signal name, start time and uptime for criteria queries, and the persistence provider fills
 * them at startup.
 */
package com.fr.decision.system.monitor.shutdown;

import com.fr.log.message.AbstractMessage_;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ShutdownRecordMessage.class)
public abstract class ShutdownRecordMessage_ extends AbstractMessage_ {
	public static volatile SingularAttribute<ShutdownRecordMessage, String> node;
	public static volatile SingularAttribute<ShutdownRecordMessage, Long> upTime;
	public static volatile SingularAttribute<ShutdownRecordMessage, String> signalName;
	public static volatile SingularAttribute<ShutdownRecordMessage, String> pid;
	public static volatile SingularAttribute<ShutdownRecordMessage, Long> startTime;
}
