/*
 * Holds the record for the SetAttributes operation: one attribute map, serialized as "attrs"
 * inside "data".
 */
package com.elverel.frameworks.monitoringshim.logv1;

import java.util.Collections;
import java.util.Map;

public class SetAttributesLog implements ILogFormat {
    public static final String OPERATION = "SetAttributes";

    private Map<String, Object> attrs;

    public SetAttributesLog() {
        attrs = Collections.emptyMap();
    }

    public SetAttributesLog(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    public SetAttributesLog(String key, Object value) {
        // A single key and value are wrapped in an immutable one-entry map.
        this.attrs = Collections.singletonMap(key, value);
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    @Override
    public String getOperationName() {
        return OPERATION;
    }
}
