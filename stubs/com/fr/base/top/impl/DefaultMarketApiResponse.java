// Stand-in for the market API's plain answer: the body text of the reply.
package com.fr.base.top.impl;

/**
 * Stand-in for a market API answer: the body of the reply as text (JSON).
 */
public class DefaultMarketApiResponse {

    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
