package io.opentelemetry.trace;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A {@code TraceState}, based on the W3C Trace Context specification,
 * is used to convey system-specific configuration data that's associated with a SpanContext.
 */
@Immutable
public class TraceState {
    com.elverel.io.opentelemetry.trace.TraceState getImpl() {
        return impl;
    }

    /**
     * Built from a fresh delegate builder with nothing set. getDefault() always returns this same
     * instance.
     */
    private static final TraceState DEFAULT = new TraceState(com.elverel.io.opentelemetry.trace.TraceState.builder().build());
    private final com.elverel.io.opentelemetry.trace.TraceState impl;

    public static TraceState getDefault() {
        return DEFAULT;
    }

    TraceState(com.elverel.io.opentelemetry.trace.TraceState impl) {
        this.impl = impl;
    }

    /**
     * Returns the value for a given key.
     * @param key the key associated to the value.
     *
     * @return the value to which the specified key is mapped,
     *   or {@code null} if no mapping was found for a key.
     */
    @Nullable
    public String get(String key) {
        // Returns null when the key is absent, so callers must check before use.
        return impl.get(key);
    }

    /**
     * Returns the {@link Entry}'s list of this {@code TraceState}.
     *
     * @return a list with the entries.
     */
    public List<Entry> getEntries() {
        // Builds a new list of new Entry wrappers on every call. Editing the returned list never
        // touches this TraceState.
        return impl.getEntries().stream().map(e -> new Entry(e)).collect(Collectors.toList());
    }

    /**
     * Returns the builder for {@code TraceState}.
     *
     * @return the builder for {@code Tracestate}.
     */
    public static Builder builder() {
        // Starts from Builder.EMPTY, which wraps the delegate's empty constant, not from DEFAULT.
        return new Builder(Builder.EMPTY);
    }

    /**
     * Returns a builder based on this {@code TraceState}.
     *
     * @return a builder based on this {@code TraceState}.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * An entry in the set belonging to a {@link TraceState}.
     */
    @Immutable
    public static class Entry {
        private com.elverel.io.opentelemetry.trace.TraceState.Entry impl;
        private  Entry(com.elverel.io.opentelemetry.trace.TraceState.Entry impl){
            this.impl = impl;
        }

        /**
         * Returns a new  {@code Entry} with the provided key and value.
         *
         * @param key An immutable non empty string containing the key.
         * @param value An immutable string containing the value.
         * @return a new {@code Entry} instance with the provided key and value.
         */
        public static Entry create(String key, String value) {
            return new Entry(com.elverel.io.opentelemetry.trace.TraceState.Entry.create(key, value));
        }

        /**
         * Returns the key of this entry.
         *
         * @return the key of the entry.
         */
        public String getKey() {
            return impl.getKey();
        }

        /**
         * Returns the value of this entry.
         *
         * @return the value of the entry.
         */
        public String getValue() {
            return impl.getValue();
        }
    }

    /**
     * A {@code TraceState} builder.
     */
    public static final class Builder {
        private com.elverel.io.opentelemetry.trace.TraceState.Builder impl;
        /**
         * Private to Builder but still readable by the outer class, which is how builder() starts
         * from it.
         */
        private static final TraceState EMPTY =
                new TraceState(com.elverel.io.opentelemetry.trace.TraceState.Builder.EMPTY);
        private Builder(TraceState parent) {
            // A null parent throws NullPointerException here.
            impl = parent.impl.toBuilder();
        }
        public Builder set(String key, String value) {
            // Keep the builder the delegate returns rather than assuming the delegate changes
            // itself in place.
            impl = impl.set(key, value);
            return this;
        }
        public Builder remove(String key) {
            // Same reassignment as set(), so a removal is not lost.
            impl = impl.remove(key);
            return this;
        }
        public TraceState build() {
            // Each call wraps a new delegate result, so two builds never share a wrapper.
            return new TraceState(impl.build());
        }
    }

}
