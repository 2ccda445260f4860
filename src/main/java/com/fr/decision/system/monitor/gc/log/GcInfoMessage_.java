/*
 * JPA static metamodel for GcInfoMessage, giving type-safe attribute references for Criteria
 * queries. The persistence provider fills these static volatile fields when it initialises the
 * metamodel, so they are null before then. Each field name must match a GcInfoMessage property,
 * and its type is the boxed form of that property's primitive type; inherited attributes come from
 * AbstractMessage_.
 */
package com.fr.decision.system.monitor.gc.log;

import com.fr.log.message.AbstractMessage_;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(GcInfoMessage.class)
public abstract class GcInfoMessage_ extends AbstractMessage_ {

	/**
	 * Declared order does not matter; attributes are matched by name, not position, unlike
	 * GcInfoMessage.COLUMNS.
	 */
	public static volatile SingularAttribute<GcInfoMessage, Long> youngBeforeUsed;
	public static volatile SingularAttribute<GcInfoMessage, String> gcCause;
	public static volatile SingularAttribute<GcInfoMessage, Long> oldBeforeCommitted;
	public static volatile SingularAttribute<GcInfoMessage, Long> heapAfterCommitted;
	/**
	 * Integer is used for the three int score fields, Long for every long field and String for the
	 * text fields.
	 */
	public static volatile SingularAttribute<GcInfoMessage, Integer> balancePromoterScore;
	public static volatile SingularAttribute<GcInfoMessage, Integer> releasePromoterScore;
	public static volatile SingularAttribute<GcInfoMessage, String> pid;
	public static volatile SingularAttribute<GcInfoMessage, Long> heapBeforeUsed;
	public static volatile SingularAttribute<GcInfoMessage, Long> duration;
	public static volatile SingularAttribute<GcInfoMessage, Long> heapBeforeCommitted;
	public static volatile SingularAttribute<GcInfoMessage, Long> youngAfterUsed;
	public static volatile SingularAttribute<GcInfoMessage, Long> youngAfterCommitted;
	public static volatile SingularAttribute<GcInfoMessage, Long> heapAfterUsed;
	public static volatile SingularAttribute<GcInfoMessage, Long> gcStartTime;
	public static volatile SingularAttribute<GcInfoMessage, Long> metaspaceBeforeUsed;
	public static volatile SingularAttribute<GcInfoMessage, Long> metaspaceBeforeCommitted;
	public static volatile SingularAttribute<GcInfoMessage, Long> metaspaceAfterUsed;
	public static volatile SingularAttribute<GcInfoMessage, String> gcType;
	public static volatile SingularAttribute<GcInfoMessage, Long> youngBeforeCommitted;
	public static volatile SingularAttribute<GcInfoMessage, Long> oldAfterCommitted;
	public static volatile SingularAttribute<GcInfoMessage, Integer> loadScore;
	public static volatile SingularAttribute<GcInfoMessage, String> node;
	public static volatile SingularAttribute<GcInfoMessage, Long> oldBeforeUsed;
	public static volatile SingularAttribute<GcInfoMessage, Long> oldAfterUsed;
	/**
	 * A field added to GcInfoMessage needs a matching attribute here, or Criteria code cannot
	 * refer to it through this class.
	 */
	public static volatile SingularAttribute<GcInfoMessage, Long> metaspaceAfterCommitted;

}
