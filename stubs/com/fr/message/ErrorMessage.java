// Stand-in for the platform's error record (com.fr.message.ErrorMessage).
package com.fr.message;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the platform's record of an error: the message, the stack trace and the time.
 */
public class ErrorMessage {

    private final String message;

    private final String trace;

    private final long time;

    private ErrorMessage(String message, String trace) {
        this.message = message;
        this.trace = trace;
        this.time = System.currentTimeMillis();
    }

    public static ErrorMessage build(String message, Throwable throwable) {
        String trace = "";
        if (throwable != null) {
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            trace = writer.toString();
        }
        return new ErrorMessage(message, trace);
    }

    public String getMessage() {
        return message;
    }

    public String getTrace() {
        return trace;
    }

    public long getTime() {
        return time;
    }
}
