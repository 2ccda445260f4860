// Stand-in for the platform's listener of the web app's life: told when the servlet stops.
package com.fr.stable.web;

/**
 * Stand-in for a listener of the web app's life; a subclass overrides what it needs.
 */
public class ServletContextAdapter {

    /**
     * Called once when the web app stops.
     */
    public void onServletStop() {
    }
}
