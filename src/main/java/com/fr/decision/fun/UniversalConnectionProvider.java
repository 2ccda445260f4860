/*
 * Plugin hook for a custom data connection type that gives its name, icon path and class and
 * converts connections to and from JSON.
 */
package com.fr.decision.fun;

import com.fr.data.impl.Connection;
import com.fr.json.JSONObject;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.fun.mark.WebCoalition;

/**
 * 通用数据连接provider
 *
 * @param <T> 连接类型
 */
public interface UniversalConnectionProvider<T extends Connection> extends Mutable, WebCoalition {

    String MARK_STRING = "UniversalConnectionProvider";
    
    int CURRENT_LEVEL = 1;
    
    String nameForConnection();

    String iconPathForConnection();

    Class<T> classForConnection();

    JSONObject serialize(T connection);

    /**
     * Receives both a connection and the JSON and returns the result, so the implementer decides
     * how the JSON is applied.
     */
    T deserialize(T connection, JSONObject jo);
}
