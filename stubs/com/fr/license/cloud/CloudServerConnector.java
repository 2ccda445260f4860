// Stand-in for the platform's connector to a cloud licence server (public or private). No cloud
// licence server can be had here: the stand-in contacts none and always refuses.
package com.fr.license.cloud;

import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;

/**
 * Stand-in for the cloud licence server connector: every connection is refused and no server
 * info is had.
 */
public class CloudServerConnector {

    /**
     * The capacity info of the connected server ("max", "used"): no server is connected, so it
     * holds nothing.
     */
    public static JSONObject requireServerInfo() {
        return new JSONObject();
    }

    /**
     * Connects to the public cloud licence server with an app key: refused.
     */
    public static boolean connectPublic(String appKey, String appSecretKey) {
        FineLoggerFactory.getLogger().warn("public cloud licence server refuses app key {}", appKey);
        return false;
    }

    /**
     * Connects to a private cloud licence server: refused.
     */
    public static boolean connectPrivate(String serverURL) {
        FineLoggerFactory.getLogger().warn("private cloud licence server {} refuses the connection", serverURL);
        return false;
    }
}
