// Stand-in for io.opentelemetry.api.common.AttributesBuilder of the OpenTelemetry 1.x API; see
// Attributes beside it for why. A later put of a key replaces its value; a null key or value is
// ignored.
package io.opentelemetry.api.common;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AttributesBuilder {
    private final Map<String, Object> values = new LinkedHashMap<>();

    AttributesBuilder() {
    }

    public AttributesBuilder put(String key, String value) {
        return putValue(key, value);
    }

    public AttributesBuilder put(String key, long value) {
        return putValue(key, value);
    }

    public AttributesBuilder put(String key, double value) {
        return putValue(key, value);
    }

    public AttributesBuilder put(String key, boolean value) {
        return putValue(key, value);
    }

    private AttributesBuilder putValue(String key, Object value) {
        if (key != null && !key.isEmpty() && value != null) {
            values.remove(key);
            values.put(key, value);
        }
        return this;
    }

    public Attributes build() {
        return new Attributes(values);
    }
}
