/*
 * JPA entity for table fine_real_time_usage, holding one row per real-time snapshot of a node: CPU
 * ratio, used memory, session and online counts, process id and three request counters. The
 * collect task creates rows through the nine-argument build, while the two-argument build leaves
 * node and pid empty and every count at zero. COLUMNS also names a time column, which has no field
 * in this class.
 */
package com.fr.decision.system.monitor.realtime;

import com.fr.log.message.AbstractMessage;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 实时数据使用采集存储的实体类
 *
 */
@Entity
@Table(name = "fine_real_time_usage")
public class RealTimeUsageMessage extends AbstractMessage {

    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_NODE = "node";
    private static final String COLUMN_CPU = "cpu";
    private static final String COLUMN_MEMORY = "memory";
    private static final String COLUMN_SESSION_NUM = "sessionnum";
    private static final String COLUMN_ONLINE_NUM = "onlinenum";
    private static final String COLUMN_PID = "pid";
    private static final String COLUMN_TEMPLATE = "templateRequest";
    private static final String COLUMN_HTTP = "httpRequest";
    private static final String COLUMN_SESSION = "sessionRequest";

    /**
     * Fixed, unmodifiable order used by the export task to request columns; adding a column means
     * adding a mapped field and extending this list.
     */
    public static final List<String> COLUMNS = Collections.unmodifiableList(
            Arrays.asList(
                    COLUMN_TIME,
                    COLUMN_NODE,
                    COLUMN_CPU,
                    COLUMN_MEMORY,
                    COLUMN_SESSION_NUM,
                    COLUMN_ONLINE_NUM,
                    COLUMN_PID,
                    COLUMN_TEMPLATE,
                    COLUMN_HTTP,
                    COLUMN_SESSION
            )
    );
    /**
     * 所属节点
     */
    @Column(name = COLUMN_NODE)
    private String node;

    /**
     * CPU使用率
     */
    @Column(name = COLUMN_CPU)
    private double cpu;

    /**
     * 内存使用量
     */
    @Column(name = COLUMN_MEMORY)
    private long memory;

    /**
     * 正在使用的Session总数量
     */
    @Column(name = COLUMN_SESSION_NUM)
    private long sessionNum;

    /**
     * 当前在线人数
     */
    @Column(name = COLUMN_ONLINE_NUM)
    private long onlineNum;

    /**
     * pid
     */
    @Column(name = COLUMN_PID)
    private String pid;

    /**
     * 执行模板请求数量
     */
    @Column(name = COLUMN_TEMPLATE)
    private int templateRequest;

    /**
     * Http请求数量
     */
    @Column(name = COLUMN_HTTP)
    private int httpRequest;

    /**
     * Session请求数量
     */
    @Column(name = COLUMN_SESSION)
    private int sessionRequest;


    /**
     * JPA needs a no-argument constructor to instantiate rows it loads. Making it protected steers
     * other callers to the build factories.
     */
    protected RealTimeUsageMessage() {
    }

    private RealTimeUsageMessage(double cpu, long memory) {
        // Example: build(0.5, 1024) stores cpu 0.5 and memory 1024, with empty node and pid and
        // zero for all five counts.
        this("", cpu, memory, 0, 0, "", 0, 0, 0);
    }


    /**
     * Assigns each argument straight to its field with no checks. Neighbouring parameters share
     * types, sessionNum and onlineNum as long and the three request counts as int, so swapped
     * arguments still compile.
     */
    private RealTimeUsageMessage(String node, double cpu, long memory, long sessionNum, long onlineNum, String pid, int templateRequest, int httpRequest, int sessionRequest) {
        this.node = node;
        this.cpu = cpu;
        this.memory = memory;
        this.sessionNum = sessionNum;
        this.onlineNum = onlineNum;
        this.pid = pid;
        this.templateRequest = templateRequest;
        this.httpRequest = httpRequest;
        this.sessionRequest = sessionRequest;
    }

    public static RealTimeUsageMessage build(double cpu, long memory) {
        return new RealTimeUsageMessage(cpu, memory);

    }

    /**
     * The collect task passes the online user set's size, an int that is widened to long here.
     */
    public static RealTimeUsageMessage build(String node, double cpu, long memory, long sessionNum, long onlineNum, String pid, int templateRequest, int httpRequest, int sessionRequest) {
        return new RealTimeUsageMessage(node, cpu, memory, sessionNum, onlineNum, pid, templateRequest, httpRequest, sessionRequest);

    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public double getCpu() {
        return cpu;
    }

    public void setCpu(double cpu) {
        this.cpu = cpu;
    }

    public long getMemory() {
        return memory;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }

    public long getSessionNum() {
        return sessionNum;
    }

    public void setSessionNum(long sessionNum) {
        this.sessionNum = sessionNum;
    }

    public long getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(long onlineNum) {
        this.onlineNum = onlineNum;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    /**
     * The three request counters are int, unlike the long session and online counts, which matches
     * the Integer and Long types in the metamodel.
     */
    public int getTemplateRequest() {
        return templateRequest;
    }

    public void setTemplateRequest(int templateRequest) {
        this.templateRequest = templateRequest;
    }

    public int getHttpRequest() {
        return httpRequest;
    }

    public void setHttpRequest(int httpRequest) {
        this.httpRequest = httpRequest;
    }

    public int getSessionRequest() {
        return sessionRequest;
    }

    public void setSessionRequest(int sessionRequest) {
        this.sessionRequest = sessionRequest;
    }

}
