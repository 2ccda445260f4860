// Stand-in for the platform's unchecked exception with an error code.
package com.fr.intelligence;

/**
 * Stand-in for the platform's unchecked exception with an error code.
 */
public abstract class IntelligenceRuntimeException extends RuntimeException implements IntelligenceExceptionDetector {

    public IntelligenceRuntimeException() {
        super();
    }

    public IntelligenceRuntimeException(String message) {
        super(message);
    }

    public IntelligenceRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
