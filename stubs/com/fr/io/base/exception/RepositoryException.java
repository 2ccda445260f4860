// Stand-in for the platform's failure to reach a resource repository (a file server).
package com.fr.io.base.exception;

/**
 * Stand-in for the failure to open a resource repository.
 */
public class RepositoryException extends RuntimeException {

    private static final long serialVersionUID = 2405391783521147036L;

    public RepositoryException(String message) {
        super(message);
    }
}
