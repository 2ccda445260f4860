// Stand-in for the market API's failure: a request that is not sent or not answered.
package com.fr.base.top.exception;

/**
 * Stand-in for a failed market API call: a missing parameter, or a server that does not answer.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
