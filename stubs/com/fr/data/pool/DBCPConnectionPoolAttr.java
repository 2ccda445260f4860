// Stand-in for the platform's connection pool settings.
package com.fr.data.pool;

/**
 * Stand-in for the platform's connection pool settings: the time a connection attempt may take.
 */
public class DBCPConnectionPoolAttr {

    private int maxWait = 10000;

    public int getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(int maxWait) {
        this.maxWait = maxWait;
    }
}
