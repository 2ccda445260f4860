package com.fr.decision.webservice;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The body of every REST answer: the data of a successful call, or the error code and message of
 * a failed one.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Response {

    /**
     * The data of success(), so even a plain success has a non-null data field and the JSON body
     * is never empty.
     */
    private static final String SUCCESS = "success";

    private Object data;

    private String errorCode;

    private String errorMsg;

    /**
     * A null data gives an empty body object, because null fields are left out of the JSON.
     */
    public static Response ok(Object data) {
        Response response = new Response();
        response.data = data;
        return response;
    }

    public static Response success() {
        return ok(SUCCESS);
    }

    /**
     * Data stays null, so only the two error fields appear in the JSON.
     */
    public static Response error(String errorCode, String errorMsg) {
        Response response = new Response();
        response.errorCode = errorCode;
        response.errorMsg = errorMsg;
        return response;
    }

    public Object getData() {
        return data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
