// Stand-in for the platform's plug-in API level mark.
package com.fr.stable.fun;

/**
 * Stand-in for the platform's mark of a plug-in extension with the API level it was written for.
 */
public interface Level {

    int currentAPILevel();
}
