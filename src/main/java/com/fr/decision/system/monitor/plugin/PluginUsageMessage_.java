/*
 * JPA static metamodel for the plugin usage entity, giving typed attribute handles for its six
 * columns in criteria queries. The persistence provider fills these static fields when the
 * persistence unit starts.
 */
package com.fr.decision.system.monitor.plugin;

import com.fr.log.message.AbstractMessage_;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * 插件数据采集存储的实体类
 *
 */
@StaticMetamodel(PluginUsageMessage.class)
public abstract class PluginUsageMessage_ extends AbstractMessage_ {
    public static volatile SingularAttribute<PluginUsageMessage, String> plugin;
    public static volatile SingularAttribute<PluginUsageMessage, Boolean> enable;
    public static volatile SingularAttribute<PluginUsageMessage, String> api;
    public static volatile SingularAttribute<PluginUsageMessage, String> version;
    public static volatile SingularAttribute<PluginUsageMessage, String> operation;
    public static volatile SingularAttribute<PluginUsageMessage, String> register;
}
