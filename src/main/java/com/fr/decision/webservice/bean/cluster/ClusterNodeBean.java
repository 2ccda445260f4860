/*
 * Carries the display data of one cluster node: identity, address, start time, whether it is the
 * calibration node, and its consistency messages. It has no logic of its own, and unlike the other
 * beans it does not extend BaseBean.
 */
package com.fr.decision.webservice.bean.cluster;

import com.fr.cluster.core.consistence.ConsistentMessage;

import java.util.Map;

/**
 * A cluster node as shown: id, name, host, HTTP port, start time, whether it is the calibration
 * node, and its consistency reports.
 */
public class ClusterNodeBean {

    private String id;

    private String nodeName;

    private String host;

    private int port;

    /**
     * The start time is kept as a string, so its format is whatever the code that fills the bean
     * produces.
     */
    private String startTime;

    private boolean calibrationNode;

    /**
     * The map is stored and returned as the same object, so a caller that changes the returned map
     * also changes the bean's map.
     */
    private Map<String, ConsistentMessage> consistentMessages;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public boolean isCalibrationNode() {
        return calibrationNode;
    }

    public void setCalibrationNode(boolean calibrationNode) {
        this.calibrationNode = calibrationNode;
    }

    public Map<String, ConsistentMessage> getConsistentMessages() {
        return consistentMessages;
    }

    public void setConsistentMessages(Map<String, ConsistentMessage> consistentMessages) {
        this.consistentMessages = consistentMessages;
    }
}
