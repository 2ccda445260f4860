/*
 * Builds a JSONP answer fluently: parameters go into an insertion-ordered map, and toString
 * serializes them with Jackson inside a call to the callback name. error fills status, message
 * and, for detector exceptions, an error code.
 */
package com.fr.decision.webservice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.intelligence.IntelligenceExceptionDetector;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to a cross-domain (JSONP) call: the callback function called with the parameters.
 */
public class CrossDomainResponse {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Stays "callback" when no name or an empty one is given.
     */
    private String callbackFuncName = "callback";

    /**
     * Insertion order is kept, so error writes status before errorMsg; putting an existing name
     * again replaces its value in place.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

    public static CrossDomainResponse create() {
        return new CrossDomainResponse();
    }

    public static CrossDomainResponse error(Exception e, String callback) {
        CrossDomainResponse response = create().callbackFuncName(callback).parameter("status", "fail")
                .parameter("errorMsg", e.getMessage());
        if (e instanceof IntelligenceExceptionDetector) {
            response.parameter("errorCode", ((IntelligenceExceptionDetector) e).errorCode());
        }
        return response;
    }

    public CrossDomainResponse callbackFuncName(String name) {
        // Null or empty leaves the current name unchanged.
        if (name != null && !name.isEmpty()) {
            this.callbackFuncName = name;
        }
        return this;
    }

    public CrossDomainResponse parameter(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    public Map<String, Object> getParameters() {
        // The live map: changes made through it appear in later toString output.
        return parameters;
    }

    /**
     * The script text: callback({...}).
     */
    @Override
    public String toString() {
        try {
            // For example, name "cb" with status "fail" gives cb({"status":"fail"}).
            return callbackFuncName + "(" + MAPPER.writeValueAsString(parameters) + ")";
        } catch (Exception e) {
            // A value Jackson cannot serialize yields an empty object instead of an exception.
            return callbackFuncName + "({})";
        }
    }
}
