// Stand-in for the market service token: the app key and secret the market hands out.
package com.fr.base.top;

import com.fr.stable.StringUtils;

/**
 * Stand-in for a market service token: an app key and secret; usable only when both are given.
 */
public class MarketServiceToken {

    private final String appKey;

    private final String appSecret;

    public MarketServiceToken(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public boolean isAvailable() {
        return StringUtils.isNotEmpty(appKey) && StringUtils.isNotEmpty(appSecret);
    }
}
