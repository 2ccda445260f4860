/*
 * Maps one template execution record to its table through JPA annotations, with one column per
 * field under the field's own name. Objects are filled through the full constructor and have no
 * setters here, so every value is fixed when the object is made.
 */
package com.fr.decision.log;

import com.fr.log.message.AbstractMessage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The record of one template execution: the template, who ran it, when and how, the memory and
 * time it took and whether it completed.
 */
@Entity
@Table(name = "fine_record_execute")
public class ExecuteMessage extends AbstractMessage {

    @Column(name = "tname")
    private String tname;

    @Column(name = "displayName")
    private String displayName;

    @Column(name = "memory")
    private long memory;

    @Column(name = "type")
    private int type;

    @Column(name = "consume")
    private long consume;

    @Column(name = "sqlTime")
    private long sqlTime;

    @Column(name = "reportId")
    private String reportId;

    @Column(name = "userId")
    private String userId;

    @Column(name = "complete")
    private boolean complete;

    @Column(name = "source")
    private String source;

    @Column(name = "browser")
    private String browser;

    @Column(name = "sessionID")
    private String sessionID;

    /**
     * JPA needs a no-argument constructor to build the entity when it reads rows; being protected,
     * it is open only to subclasses and the package.
     */
    protected ExecuteMessage() {
    }

    /**
     * Stores each argument as given, with no checks; a null string is stored as a null column
     * value.
     */
    public ExecuteMessage(String tname, String displayName, long memory, int type, long consume, long sqlTime,
                          String reportId, String userId, boolean complete, String source, String browser,
                          String sessionID) {
        this.tname = tname;
        this.displayName = displayName;
        this.memory = memory;
        this.type = type;
        this.consume = consume;
        this.sqlTime = sqlTime;
        this.reportId = reportId;
        this.userId = userId;
        this.complete = complete;
        this.source = source;
        this.browser = browser;
        this.sessionID = sessionID;
    }
}
