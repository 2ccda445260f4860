// Stand-in for the platform's data model exception.
package com.fr.general.data;

/**
 * Stand-in for the platform's exception of a data model that cannot give its rows.
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
