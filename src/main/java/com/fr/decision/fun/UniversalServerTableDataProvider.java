/*
 * Plugin hook for a server dataset type that gives its class and name and converts instances of
 * that type to and from JSON.
 */
package com.fr.decision.fun;

import com.fr.base.TableData;
import com.fr.json.JSONObject;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.fun.mark.WebCoalition;

/**
 * 服务器-数据源子类 实现的接口
 *
 * @param <T> 具体的数据源实现类
 */
public interface UniversalServerTableDataProvider<T extends TableData> extends WebCoalition, Mutable {

    String MARK_STRING = "UniversalServerTableDataProvider";
    
    int CURRENT_LEVEL = 1;
    
    Class<T> classForTableData();

    String nameForTableData();

    JSONObject serialize(T tableData);

    T deserialize(T tableData, JSONObject jo);
}
