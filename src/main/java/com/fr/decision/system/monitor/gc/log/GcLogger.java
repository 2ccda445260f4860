/*
 * Lazily creates the single log4j logger named gcout that GcLogWriter writes to. It adds a daily
 * rolling file appender under LOG_HOME and turns off additivity, so GC lines go only to that file.
 */
package com.fr.decision.system.monitor.gc.log;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class GcLogger {

    private static final String GC_LOGGER_NAME = "gcout";
    private static final String GC_LOGGER_FILE = "/../logs/gclogs/fanruan.gc.log";

    /**
     * Volatile so the double-checked lock in getInstance publishes the assigned logger to other
     * threads.
     */
    private static volatile Logger instance;

    private static DailyRollingFileAppender dailyRollingFileAppender = new DailyRollingFileAppender();

    /**
     * Runs under the lock right after instance is assigned, because it configures that logger.
     */
    private static void initLogger(){
        dailyRollingFileAppender.setName(GC_LOGGER_NAME);
        // On each day change the current file is renamed with a dot and the date appended.
        dailyRollingFileAppender.setDatePattern("'.'yyyy-MM-dd");
        dailyRollingFileAppender.setFile(System.getProperty("LOG_HOME") + GC_LOGGER_FILE);
        dailyRollingFileAppender.setAppend(true);
        dailyRollingFileAppender.setLayout(new PatternLayout());
        // Applies the settings above and opens the file, so it has to follow every setter.
        dailyRollingFileAppender.activateOptions();
        instance.setAdditivity(false);
        instance.addAppender(dailyRollingFileAppender);
    }


    public static Logger getInstance() {
        if (instance == null) {
            synchronized (GcLogger.class){
                // Rechecked inside the lock so two racing threads do not both attach an appender.
                if(instance == null){
                    instance = Logger.getLogger(GC_LOGGER_NAME);
                    initLogger();
                }
            }
        }
        return instance;
    }

}
