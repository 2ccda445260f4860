package com.fr.decision.authority.data;

/**
 * A data connection that authorities are granted on; its id is the connection name.
 */
public class ConnectionAuthority extends BaseAuthority {

    /**
     * The connection name is stored as the id, so getConnectionName and getId always agree.
     */
    public ConnectionAuthority connectionName(String connectionName) {
        setId(connectionName);
        return this;
    }

    public String getConnectionName() {
        return getId();
    }
}
