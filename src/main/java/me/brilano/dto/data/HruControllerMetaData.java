/*
 * Holds the field descriptions of one HRU type in a map from alias to field info; looking up an
 * unknown alias returns null.
 */
package me.brilano.dto.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of one HRU type, keyed by alias.
 */
public class HruControllerMetaData {

    private final Map<String, HruControllerFieldInfo> fields = new HashMap<>();

    /**
     * Returns the map itself, so callers fill and change it directly.
     */
    public Map<String, HruControllerFieldInfo> getFields() {
        return fields;
    }

    public HruControllerFieldInfo getFieldByName(String name) {
        return fields.get(name);
    }
}
