// Stand-in for the platform's JSON array; hands on to Jackson.
package com.fr.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Stand-in for the platform's JSON array, over a Jackson array node.
 */
public class JSONArray {

    private final ArrayNode node;

    public JSONArray() {
        this.node = JSONObject.MAPPER.createArrayNode();
    }

    public int length() {
        return node.size();
    }

    public JSONObject optJSONObject(int index) {
        JsonNode value = node.get(index);
        return value instanceof ObjectNode ? new JSONObject((ObjectNode) value) : null;
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
