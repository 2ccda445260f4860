// Stand-in for the market (cloud) API client. The market server cannot be had from here, so every
// call is refused plainly: no token is handed out and no request is answered.
package com.fr.base.top;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.BaseMarketApiRequest;
import com.fr.log.FineLoggerFactory;

/**
 * Stand-in for the market API client. A request is checked as the real client checks it, then
 * refused with an {@link ApiException}; a token fetch gives an unusable token.
 */
public class MarketApiClient {

    private static final String REFUSED = "the market server cannot be reached from this machine";

    private final String appKey;

    /**
     * Kept for the signature of requests, which are never sent from here.
     */
    private final String appSecret;

    public MarketApiClient(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * A token from the market server at the address: always refused, so the token is unusable.
     */
    public static MarketServiceToken fetchServiceToken(String url) {
        FineLoggerFactory.getLogger().warn("no service token from " + url + ": " + REFUSED);
        return new MarketServiceToken(null, null);
    }

    /**
     * Checks the request, then refuses it.
     */
    public <T> T execute(BaseMarketApiRequest<T> request) throws ApiException {
        request.check();
        throw new ApiException(request.getApiMethodName() + " at " + request.getRequestUrl() + " for app key " + appKey
                + " refused: " + REFUSED);
    }
}
