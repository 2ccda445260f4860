// Stand-in for the platform's JSON object, kept as an ordered map and written with Jackson.
package com.fr.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's JSON object: an ordered map of names to values.
 */
public class JSONObject {

    final Map<String, Object> map;

    public JSONObject() {
        this(new LinkedHashMap<String, Object>());
    }

    JSONObject(Map<String, Object> map) {
        this.map = map;
    }

    /**
     * The object written in the JSON text; text that is not a JSON object fails.
     */
    @SuppressWarnings("unchecked")
    public JSONObject(String text) {
        try {
            this.map = JSONFactory.MAPPER.readValue(text, LinkedHashMap.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("not a JSON object: " + e.getMessage(), e);
        }
    }

    public JSONObject put(String key, Object value) {
        map.put(key, JSONFactory.unwrap(value));
        return this;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public String optString(String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * The value as a long; 0 when absent or not a number.
     */
    public long optLong(String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * The value as an int; 0 when absent or not a number.
     */
    public int optInt(String key) {
        return optInt(key, 0);
    }

    /**
     * The value as a boolean; false when absent.
     */
    public boolean optBoolean(String key) {
        Object value = map.get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * The value as an int; the default when absent or not a number.
     */
    public int optInt(String key, int defaultValue) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The value as a JSON array; null when absent or not an array.
     */
    public JSONArray optJSONArray(String key) {
        Object value = JSONFactory.wrap(map.get(key));
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * The value as a JSON object; null when absent or not an object.
     */
    public JSONObject optJSONObject(String key) {
        Object value = JSONFactory.wrap(map.get(key));
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /**
     * The value (a JSON object or array for nested ones); fails when absent.
     */
    public Object get(String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new JSONException("JSONObject[" + key + "] not found", null);
        }
        return JSONFactory.wrap(value);
    }

    /**
     * The value as a JSON array; fails when absent or not an array.
     */
    public JSONArray getJSONArray(String key) {
        Object value = get(key);
        if (!(value instanceof JSONArray)) {
            throw new JSONException("JSONObject[" + key + "] is not a JSONArray", null);
        }
        return (JSONArray) value;
    }

    /**
     * The value as a text; fails when absent.
     */
    public String getString(String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new JSONException("JSONObject[" + key + "] not found", null);
        }
        return value.toString();
    }

    /**
     * The value as an int; fails when absent or not a number.
     */
    public int getInt(String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(getString(key).trim());
        } catch (NumberFormatException e) {
            throw new JSONException("JSONObject[" + key + "] is not a number", e);
        }
    }

    @Override
    public String toString() {
        return JSONFactory.write(map);
    }
}
