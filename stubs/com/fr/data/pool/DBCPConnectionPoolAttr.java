// Stand-in for the platform's connection pool settings (com.fr.data.pool.DBCPConnectionPoolAttr).
package com.fr.data.pool;

/**
 * Stand-in for the pool settings of a data connection. Only the wait for a connection is used by
 * the plain JDBC connection stand-in (as its login timeout).
 */
public class DBCPConnectionPoolAttr {

    private int maxActive = 50;

    private long maxWait = 10000L;

    private String validationQuery = "";

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    /**
     * Milliseconds to wait for a connection.
     */
    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public String getValidationQuery() {
        return validationQuery;
    }

    public void setValidationQuery(String validationQuery) {
        this.validationQuery = validationQuery;
    }
}
