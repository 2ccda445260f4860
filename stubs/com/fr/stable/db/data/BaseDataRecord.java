// Stand-in for the platform's base of a stored record bean: its id.
package com.fr.stable.db.data;

/**
 * Stand-in for the platform's base of a stored record bean: its id.
 */
public abstract class BaseDataRecord {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
