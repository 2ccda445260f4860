/*
 * JPA static metamodel for RealTimeUsageMessage, whose typed attribute handles the persistence
 * provider fills at startup for criteria queries. Each wrapper type must match the entity field:
 * cpu is Double, memory and the session and online counts are Long, and the request counters are
 * Integer, so changing an entity field means changing it here too.
 */
package com.fr.decision.system.monitor.realtime;

import com.fr.log.message.AbstractMessage_;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * 实时数据使用采集存储的实体类
 *
 */
@StaticMetamodel(RealTimeUsageMessage.class)
public abstract class RealTimeUsageMessage_ extends AbstractMessage_ {
    public static volatile SingularAttribute<RealTimeUsageMessage, String> node;
    public static volatile SingularAttribute<RealTimeUsageMessage, Long> memory;
    public static volatile SingularAttribute<RealTimeUsageMessage, Integer> sessionRequest;
    public static volatile SingularAttribute<RealTimeUsageMessage, Double> cpu;
    public static volatile SingularAttribute<RealTimeUsageMessage, String> pid;
    public static volatile SingularAttribute<RealTimeUsageMessage, Integer> httpRequest;
    public static volatile SingularAttribute<RealTimeUsageMessage, Long> onlineNum;
    public static volatile SingularAttribute<RealTimeUsageMessage, Integer> templateRequest;
    public static volatile SingularAttribute<RealTimeUsageMessage, Long> sessionNum;
}
