// Stand-in for the platform's server data set config; data sets are JDBC queries on named data connections.
package com.fr.file;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.general.data.TableDataException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's server data sets: each is a JDBC query (the name of a data connection
 * of {@link ConnectionConfig} and the SQL) kept by name in the work folder.
 */
public class TableDataConfig extends DefaultConfiguration {

    private Conf<HashMap> tableDatas = Holders.obj(new HashMap(), HashMap.class);

    private volatile static TableDataConfig config = null;

    public static TableDataConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(TableDataConfig.class);
        }
        return config;
    }

    /**
     * The data set of the name; a name with no data set gives an error.
     */
    @SuppressWarnings("unchecked")
    public TableData getTableData(String name) throws TableDataException {
        Object value = tableDatas.get().get(name);
        if (!(value instanceof Map)) {
            throw new TableDataException("No server data set " + name);
        }
        Map<String, String> map = (Map<String, String>) value;
        TableData tableData = new TableData(map.get("connection"), map.get("query"));
        if (map.get("markField") != null) {
            tableData.tree(Integer.parseInt(map.get("markField")), Integer.parseInt(map.get("parentMarkField")));
        }
        return tableData;
    }

    @SuppressWarnings("unchecked")
    public void addTableData(String name, TableData tableData) {
        HashMap<String, Object> copy = new HashMap<String, Object>(tableDatas.get());
        Map<String, String> map = new HashMap<String, String>();
        map.put("connection", tableData.getConnectionName());
        map.put("query", tableData.getQuery());
        if (tableData.getMarkField() > -1) {
            map.put("markField", String.valueOf(tableData.getMarkField()));
            map.put("parentMarkField", String.valueOf(tableData.getParentMarkField()));
        }
        copy.put(name, map);
        tableDatas.set(copy);
    }
}
