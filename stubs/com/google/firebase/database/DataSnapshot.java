// Stand-in for Firebase Realtime Database (not served here): an unchanging copy of the value at
// one location (null when nothing is there).
package com.google.firebase.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /** Plain Java: Map, List, Long, Double, String, Boolean, or null. */
    public Object getValue() {
        return toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        // Reads through Gson, which fills fields directly, whereas Firebase's own mapper works
        // through public fields and getter/setter properties and needs a no-argument constructor.
        return value == null ? null : FirebaseDatabase.GSON.fromJson(value, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> t) {
        return value == null ? null : FirebaseDatabase.GSON.<T>fromJson(value, t.getType());
    }

    /** Object entries in key order, or array elements keyed by index. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JsonArray) {
            for (JsonElement item : (JsonArray) value) {
                if (!item.isJsonNull()) children.add(new DataSnapshot(item));
            }
        } else if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(entry.getValue()));
            }
        }
        return children;
    }

    private static Object toPlain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(toPlain(item));
            return list;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal number = new BigDecimal(p.getAsString());
        try {
            return number.stripTrailingZeros().longValueExact();
        } catch (ArithmeticException notWhole) {
            return number.doubleValue();
        }
    }
}
