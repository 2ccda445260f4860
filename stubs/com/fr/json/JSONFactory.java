// Stand-in for the platform's JSON factory; reading and writing hand on to Jackson.
package com.fr.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's JSON factory: makes an empty JSON object or array, or reads one from
 * a text with Jackson.
 */
public class JSONFactory {

    static final ObjectMapper MAPPER = new ObjectMapper();

    public static Object createJSON(JSON type) {
        return type == JSON.ARRAY ? new JSONArray() : new JSONObject();
    }

    /**
     * Reads the text as the kind asked for; an empty text gives an empty one.
     */
    public static Object createJSON(JSON type, String text) {
        if (text == null || text.trim().isEmpty()) {
            return createJSON(type);
        }
        try {
            if (type == JSON.ARRAY) {
                return new JSONArray(MAPPER.readValue(text, new TypeReference<List<Object>>() {
                }));
            }
            return new JSONObject(MAPPER.readValue(text, new TypeReference<LinkedHashMap<String, Object>>() {
            }));
        } catch (IOException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    static String write(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).map;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Object wrap(Object value) {
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        if (value instanceof List) {
            return new JSONArray((List<Object>) value);
        }
        return value;
    }
}
