// Stand-in for the platform's JSON array, kept as a list and written with Jackson.
package com.fr.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the platform's JSON array: a list of values.
 */
public class JSONArray implements Iterable<Object> {

    final List<Object> list;

    public JSONArray() {
        this(new ArrayList<Object>());
    }

    JSONArray(List<Object> list) {
        this.list = list;
    }

    /**
     * The array written in the JSON text; text that is not a JSON array fails.
     */
    @SuppressWarnings("unchecked")
    public JSONArray(String text) {
        try {
            this.list = JSONFactory.MAPPER.readValue(text, ArrayList.class);
        } catch (Exception e) {
            throw new JSONException("not a JSON array: " + e.getMessage(), e);
        }
    }

    public JSONArray put(Object value) {
        return add(value);
    }

    /**
     * The value at the index (a JSON object or array for nested ones).
     */
    public Object get(int index) {
        return JSONFactory.wrap(list.get(index));
    }

    /**
     * The value at the index as a JSON object; fails when it is not one.
     */
    public JSONObject getJSONObject(int index) {
        Object value = get(index);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("JSONArray[" + index + "] is not a JSONObject", null);
        }
        return (JSONObject) value;
    }

    public JSONArray add(Object value) {
        list.add(JSONFactory.unwrap(value));
        return this;
    }

    /**
     * The value at the index as a JSON object; null when absent or not an object.
     */
    public JSONObject optJSONObject(int index) {
        Object value = index >= 0 && index < list.size() ? JSONFactory.wrap(list.get(index)) : null;
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public int length() {
        return list.size();
    }

    /**
     * The value at the index as a text.
     */
    public String getString(int index) {
        Object value = list.get(index);
        if (value == null) {
            throw new JSONException("JSONArray[" + index + "] is null", null);
        }
        return value.toString();
    }

    /**
     * Whether the array holds an equal value.
     */
    public boolean contains(Object value) {
        return list.contains(JSONFactory.unwrap(value));
    }

    @Override
    public Iterator<Object> iterator() {
        final Iterator<Object> it = list.iterator();
        return new Iterator<Object>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Object next() {
                return JSONFactory.wrap(it.next());
            }
        };
    }

    @Override
    public String toString() {
        return JSONFactory.write(list);
    }
}
