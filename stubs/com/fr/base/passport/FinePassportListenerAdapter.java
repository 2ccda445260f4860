// Stand-in for the platform's passport (community account) listener with empty callbacks.
package com.fr.base.passport;

/**
 * Stand-in for a listener of the community account (passport): override the events wanted.
 */
public class FinePassportListenerAdapter {

    /**
     * Called after a passport login has succeeded.
     */
    public void onLoginSuccess() {
    }
}
