// Stand-in for the platform's record of one SQL run of a template's data set.
package com.fr.log.message;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the record of one SQL run of a template's data set: the execution it belongs to,
 * the data set, the time the SQL took, the size of its result and the connection.
 */
@Entity
@Table(name = "fine_record_sql")
public class TemplateSQLMessage extends AbstractMessage {

    @Column(name = "executeid")
    private String executeid;

    @Column(name = "dsname")
    private String dsname;

    @Column(name = "sqltime")
    private long sqltime;

    @Column(name = "rowcount")
    private int rows;

    @Column(name = "columncount")
    private int columns;

    @Column(name = "connection")
    private String connection;

    @Column(name = "connectionID")
    private String connectionID;

    protected TemplateSQLMessage() {
    }

    public TemplateSQLMessage(String executeid, String dsname, long sqltime, int rows, int columns, String connection,
                              String connectionID) {
        this.executeid = executeid;
        this.dsname = dsname;
        this.sqltime = sqltime;
        this.rows = rows;
        this.columns = columns;
        this.connection = connection;
        this.connectionID = connectionID;
    }
}
