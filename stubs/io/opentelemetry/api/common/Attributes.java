// Stand-in for io.opentelemetry.api.common.Attributes of the OpenTelemetry 1.x API
// (io.opentelemetry:opentelemetry-api). That artifact cannot be on the classpath: the build keeps
// its 0.6 version, whose io.opentelemetry.context classes (Scope, propagation.ContextPropagators)
// the endeavour client uses under the same names as the 1.x context classes. Only what the
// program calls: an immutable map of attribute keys to values, made by a builder.
package io.opentelemetry.api.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Attributes {
    private static final Attributes EMPTY = new Attributes(Collections.emptyMap());

    private final Map<String, Object> values;

    Attributes(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public static Attributes empty() {
        return EMPTY;
    }

    public static AttributesBuilder builder() {
        return new AttributesBuilder();
    }

    /** The attributes by key, in the order they were put. */
    public Map<String, Object> asMap() {
        return values;
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Attributes && values.equals(((Attributes) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
