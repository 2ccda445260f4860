// Stand-in for the platform's dongle (hardware licence key) reader. No dongle driver is at hand
// here, so no dongle is ever found.
package com.fr.regist;

/**
 * Stand-in for the dongle reader: this build has no dongle driver, so no dongle is present.
 */
public class Dongle {

    /**
     * Whether a dongle is plugged in and answers: without a driver none can answer.
     */
    public static boolean isPresent() {
        return false;
    }
}
