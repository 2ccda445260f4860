// Stand-in for the platform's licence: the entries of a licence and whether it was accepted.
// No stand-in ever accepts a licence, so every licence here is an unaccepted one.
package com.fr.regist;

import com.fr.json.JSONObject;

/**
 * Stand-in for a licence: its entries and whether its signature was verified. Only
 * {@link FRCoreContext} makes licences; it holds no key to verify the maker's signature, so a
 * licence is never verified, holds no readable entries, and the code runs as without a licence
 * (the trial state).
 */
public class License {

    private static final String VERSION = "version";

    private static final String APP_NAME = "appName";

    private static final String MAC_ADDRESS = "macAddress";

    private static final String UUID = "uuid";

    private static final String APP_CONTENT = "appContent";

    private static final String DEADLINE = "deadline";

    private static final String TEMP = "temp";

    private static final String FUNCTIONS = "functions";

    private final boolean verified;

    private final JSONObject items;

    License(boolean verified, JSONObject items) {
        this.verified = verified;
        this.items = items;
    }

    /**
     * Whether the licence's signature was verified, so that its entries hold.
     */
    public boolean isValid() {
        return verified;
    }

    /**
     * Without an accepted licence the platform runs on trial.
     */
    public boolean isOnTrial() {
        return !verified;
    }

    public boolean isTemp() {
        return verified && "true".equals(items.optString(TEMP));
    }

    public String getVersion() {
        return items.optString(VERSION);
    }

    public String getAppName() {
        return items.optString(APP_NAME);
    }

    public String getMacAddress() {
        return items.optString(MAC_ADDRESS);
    }

    public String getUUID() {
        return items.optString(UUID);
    }

    public String getAppContent() {
        return items.optString(APP_CONTENT);
    }

    /**
     * The end of the licence in milliseconds, Long.MAX_VALUE for no end, 0 when it has none.
     */
    public long deadline() {
        return items.optLong(DEADLINE);
    }

    /**
     * Whether the licence holds the function: only an accepted licence holds any.
     */
    public boolean support(FunctionPoint point) {
        if (!verified || items.optJSONArray(FUNCTIONS) == null) {
            return false;
        }
        for (Object marker : items.optJSONArray(FUNCTIONS)) {
            if (String.valueOf(point.getMarker()).equals(String.valueOf(marker))) {
                return true;
            }
        }
        return false;
    }

    public JSONObject getJSONObject() {
        return items;
    }
}
