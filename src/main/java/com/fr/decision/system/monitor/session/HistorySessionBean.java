/*
 * Holds one historical session record: a name, user name, op code, close count, and maximum and
 * average cell sizes. The factory fills it from a JSON object.
 */
package com.fr.decision.system.monitor.session;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.json.JSONObject;

public class HistorySessionBean extends BaseBean {
    /**
     * Fixed serialization id. Changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -6112908708191501094L;

    private int closeCount;
    private int maxCellSize;
    private String name;
    private int averageCellSize;
    private String userName;
    private String op;

    /**
     * Uses opt lookups for every field, so a key absent from the JSON gives a default value
     * instead of an error. Fields not in the JSON are left at their Java defaults.
     */
    public static HistorySessionBean createHistorySessionBean(JSONObject jo) throws Exception {
        HistorySessionBean bean = new HistorySessionBean();
        bean.setAverageCellSize(jo.optInt("averageCellSize"));
        bean.setCloseCount(jo.optInt("closeCount"));
        bean.setMaxCellSize(jo.optInt("maxCellSize"));
        bean.setName(jo.optString("name"));
        bean.setUserName(jo.optString("userName"));
        bean.setOp(jo.optString("op"));
        return bean;
    }

    public int getCloseCount() {
        return closeCount;
    }

    public void setCloseCount(int closeCount) {
        this.closeCount = closeCount;
    }

    public int getMaxCellSize() {
        return maxCellSize;
    }

    public void setMaxCellSize(int maxCellSize) {
        this.maxCellSize = maxCellSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAverageCellSize() {
        return averageCellSize;
    }

    public void setAverageCellSize(int averageCellSize) {
        this.averageCellSize = averageCellSize;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }
}
