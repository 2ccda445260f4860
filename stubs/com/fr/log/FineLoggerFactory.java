// Stand-in for the platform's logger factory: hands on to log4j (reload4j).
package com.fr.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Stand-in for the platform's logger factory: hands on to log4j (reload4j). Messages may hold
 * "{}" placeholders that are filled with the arguments in order.
 */
public class FineLoggerFactory {

    private static final FineLogger LOGGER = new FineLogger(Logger.getLogger("com.fr.decision"));

    public static FineLogger getLogger() {
        return LOGGER;
    }

    /**
     * The platform logger as the files call it.
     */
    public static class FineLogger {

        private final Logger logger;

        FineLogger(Logger logger) {
            this.logger = logger;
        }

        public void debug(String message, Object... args) {
            log(Level.DEBUG, message, args);
        }

        public void info(String message, Object... args) {
            log(Level.INFO, message, args);
        }

        public void warn(String message, Object... args) {
            log(Level.WARN, message, args);
        }

        public void error(String message, Object... args) {
            log(Level.ERROR, message, args);
        }

        public void error(String message, Throwable e) {
            logger.log(Level.ERROR, message, e);
        }

        public void error(Throwable e, String message) {
            logger.log(Level.ERROR, message, e);
        }

        public void warn(String message, Throwable e) {
            logger.log(Level.WARN, message, e);
        }

        private void log(Level level, String message, Object... args) {
            if (!logger.isEnabledFor(level)) {
                return;
            }
            Throwable cause = null;
            StringBuilder sb = new StringBuilder();
            int argIndex = 0;
            int start = 0;
            String text = String.valueOf(message);
            int at;
            while ((at = text.indexOf("{}", start)) >= 0 && argIndex < args.length) {
                sb.append(text, start, at).append(args[argIndex++]);
                start = at + 2;
            }
            sb.append(text.substring(start));
            if (argIndex < args.length && args[args.length - 1] instanceof Throwable) {
                cause = (Throwable) args[args.length - 1];
            }
            logger.log(level, sb.toString(), cause);
        }
    }
}
