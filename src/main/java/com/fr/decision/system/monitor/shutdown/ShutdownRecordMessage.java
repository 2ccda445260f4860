package com.fr.decision.system.monitor.shutdown;

import com.fr.general.GeneralUtils;
import com.fr.log.message.AbstractMessage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import java.util.Map;

/**
 * The stored record of how a run of this node ended: the node, the process id, when it started,
 * how long it ran (-1 when not known) and the signal that ended it ("EXIT" for a plain exit, "OOM"
 * when the system killed it for memory).
 */
@Entity
@Table(name = "fine_shutdown_record")
public class ShutdownRecordMessage extends AbstractMessage {

    /**
     * These column names are the stored layout of fine_shutdown_record; renaming one changes which
     * column is read and written.
     */
    @Column(name = "node")
    private String node;

    @Column(name = "pid")
    private String pid;

    @Column(name = "startTime")
    private long startTime;

    @Column(name = "upTime")
    private long upTime;

    @Column(name = "signalName")
    private String signalName;

    /**
     * JPA needs a no-argument constructor; build is the way to make a filled record.
     */
    protected ShutdownRecordMessage() {
    }

    /**
     * Built from a shutdown focus point's values, whose keys are the field names.
     */
    public static ShutdownRecordMessage build(Map<String, Object> record) {
        ShutdownRecordMessage message = new ShutdownRecordMessage();
        // Each key must be spelled as the field is, or that field is filled from a missing value.
        message.node = GeneralUtils.objectToString(record.get("node"));
        message.pid = GeneralUtils.objectToString(record.get("pid"));
        message.startTime = GeneralUtils.objectToNumber(record.get("startTime")).longValue();
        message.upTime = GeneralUtils.objectToNumber(record.get("upTime")).longValue();
        message.signalName = GeneralUtils.objectToString(record.get("signalName"));
        return message;
    }
}
