// Stand-in for the base of a market API request: its method, address, parameters and the check
// made before it is sent.
package com.fr.base.top.impl;

import com.fr.base.top.exception.ApiException;
import com.fr.stable.StringUtils;

import java.util.Map;

/**
 * Stand-in for a market API request: what to call, where, with which parameters, and the answer's
 * class. {@link #check()} runs before the request is sent.
 */
public abstract class BaseMarketApiRequest<T> {

    public abstract String getApiMethodName();

    public abstract String getRequestUrl();

    public abstract Map<String, String> getParams();

    public abstract Class<T> getResponseClass();

    public abstract void check() throws ApiException;

    /**
     * Fails when the parameter is empty.
     */
    protected void checkStringParam(String name, String value) throws ApiException {
        if (StringUtils.isEmpty(value)) {
            throw new ApiException("parameter " + name + " is missing");
        }
    }
}
