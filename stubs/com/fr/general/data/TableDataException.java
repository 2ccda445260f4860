// Stand-in for the platform's table data error.
package com.fr.general.data;

/**
 * Stand-in for the platform's error of reading table data.
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
