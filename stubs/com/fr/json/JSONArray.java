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
