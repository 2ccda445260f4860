// Stand-in for the platform's module context, as far as the files use its executor factory.
package com.fr.module;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the platform's module context: the executor factory hands on to the JDK's
 * {@link Executors}.
 */
public class ModuleContext {

    private static final ExecutorFactory EXECUTOR = new ExecutorFactory();

    /**
     * Whether the program runs inside the designer: never, this is the server.
     */
    public static boolean isDesignerStartup() {
        return false;
    }

    public static ExecutorFactory getExecutor() {
        return EXECUTOR;
    }

    /**
     * Makes executors.
     */
    public static class ExecutorFactory {

        public ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory factory) {
            return Executors.newSingleThreadScheduledExecutor(factory);
        }
    }
}
