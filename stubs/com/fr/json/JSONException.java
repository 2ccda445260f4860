// Stand-in for the platform's JSON exception: text that is not the JSON asked for.
package com.fr.json;

/**
 * Stand-in for the platform's JSON exception, thrown when a text cannot be read as JSON.
 */
public class JSONException extends RuntimeException {

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
