// Stand-in for the platform's exception of a resource repository that cannot be reached.
package com.fr.io.base.exception;

/**
 * Stand-in for the platform's exception thrown when a resource repository cannot be reached.
 */
public class ConnectionException extends RuntimeException {

    public ConnectionException(String message) {
        super(message);
    }
}
