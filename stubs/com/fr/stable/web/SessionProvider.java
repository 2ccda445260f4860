// Stand-in for the platform's report session: one opened template held in the session pool.
package com.fr.stable.web;

/**
 * Stand-in for a report session: one opened template held in the session pool, with its web
 * context, the operation it was opened for (page, view, write, ...), its size in cells and the time
 * of its last request.
 */
public interface SessionProvider {

    String getSessionID();

    /**
     * The template's path, relative to the reportlets folder.
     */
    String getRelativePath();

    WebContextProvider getWebContext();

    String getOp();

    int getCellCount();

    long getLastAccessTime();
}
