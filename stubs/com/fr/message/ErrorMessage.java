// Stand-in for the platform's error record.
package com.fr.message;

import com.fr.intelli.record.MetricRegistry;

/**
 * Stand-in for the platform's error record: a message and its cause, handed to the metric
 * registry.
 */
public class ErrorMessage {

    private final String message;
    private final Throwable throwable;

    private ErrorMessage(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public static ErrorMessage build(String message, Throwable throwable) {
        ErrorMessage errorMessage = new ErrorMessage(message, throwable);
        MetricRegistry.getMetric().submit(errorMessage);
        return errorMessage;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        return "ErrorMessage{" + message + "}";
    }
}
