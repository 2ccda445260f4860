// Stand-in for the platform's JSON object; hands on to Jackson.
package com.fr.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Stand-in for the platform's JSON object, over a Jackson object node.
 */
public class JSONObject {

    static final ObjectMapper MAPPER = new ObjectMapper();

    private final ObjectNode node;

    public JSONObject() {
        this(MAPPER.createObjectNode());
    }

    JSONObject(ObjectNode node) {
        this.node = node;
    }

    public JSONObject put(String key, Object value) {
        node.set(key, MAPPER.valueToTree(value));
        return this;
    }

    public String optString(String key) {
        JsonNode value = node.get(key);
        return value == null || value.isNull() ? "" : value.asText();
    }

    public int optInt(String key) {
        JsonNode value = node.get(key);
        return value == null ? 0 : value.asInt();
    }

    public boolean optBoolean(String key) {
        JsonNode value = node.get(key);
        return value != null && value.asBoolean();
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
