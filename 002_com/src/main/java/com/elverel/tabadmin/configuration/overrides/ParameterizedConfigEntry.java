package com.elverel.tabadmin.configuration.overrides;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * All variants of one configuration key: the value that applies everywhere (no conditions) and
 * the values that override it under conditions. In a file each variant is its own raw key, the
 * key followed by '?' and its conditions, e.g. {@code a.b} and {@code a.b?role=x,os=linux}.
 *
 * @param <T> type of the values
 */
public final class ParameterizedConfigEntry<T> {

    private final String m_key;
    private final Map<ConfigOverrideParameterCollection, T> m_entries;

    private ParameterizedConfigEntry(String key, Map<ConfigOverrideParameterCollection, T> entries) {
        m_key = key;
        m_entries = new LinkedHashMap<>(entries);
    }

    /** The part of a raw key before '?'; the key itself when it has no conditions. */
    public static String getUnparameterizedKey(String rawKey) {
        int index = rawKey.indexOf('?');
        return index < 0 ? rawKey : rawKey.substring(0, index);
    }

    /**
     * Groups raw entries of one key into an entry. Every raw key must have the same key before
     * '?'.
     *
     * @throws IllegalArgumentException for a condition of unknown type or malformed text, or for
     *         raw keys of different keys
     */
    public static ParameterizedConfigEntry<Object> parse(Collection<? extends Map.Entry<String, Object>> rawEntries) {
        Preconditions.checkArgument(!rawEntries.isEmpty(), "No entries to parse");
        String key = null;
        Map<ConfigOverrideParameterCollection, Object> entries = new LinkedHashMap<>();
        for (Map.Entry<String, Object> rawEntry : rawEntries) {
            String rawKey = rawEntry.getKey();
            String entryKey = getUnparameterizedKey(rawKey);
            if (key == null) {
                key = entryKey;
            }
            Preconditions.checkArgument(key.equals(entryKey), "Raw key %s does not belong to %s", rawKey, key);
            entries.put(parseParameters(rawKey), rawEntry.getValue());
        }
        return new ParameterizedConfigEntry<>(key, entries);
    }

    private static ConfigOverrideParameterCollection parseParameters(String rawKey) {
        ConfigOverrideParameterCollection.Builder builder = new ConfigOverrideParameterCollection.Builder();
        int index = rawKey.indexOf('?');
        if (index < 0) {
            return builder.build();
        }
        for (String pair : rawKey.substring(index + 1).split(",")) {
            String[] typeAndValue = pair.trim().split("=");
            Preconditions.checkArgument(typeAndValue.length == 2, "Malformed condition '%s' in %s", pair, rawKey);
            String type = typeAndValue[0].toLowerCase(Locale.ROOT);
            ConfigOverrideParameter parameter = null;
            for (ConfigOverrideParameter.Type t : ConfigOverrideParameter.Type.values()) {
                if (t.getKeyName().equals(type)) {
                    parameter = t == ConfigOverrideParameter.Type.OS
                        ? ConfigOverrideParameter.os(typeAndValue[1])
                        : new ConfigOverrideParameter(t, typeAndValue[1]);
                }
            }
            Preconditions.checkArgument(parameter != null, "Unknown condition type '%s' in %s", type, rawKey);
            builder.add(parameter);
        }
        return builder.build();
    }

    public String getKey() {
        return m_key;
    }

    /**
     * The value for a place with the given parameters: of the variants whose conditions all hold
     * there, the one with the most conditions (the first of equals). With no parameters only the
     * unconditioned value can apply. Empty when no variant applies.
     */
    public Optional<T> resolve(Set<ConfigOverrideParameter> envParams) {
        ConfigOverrideParameterCollection best = null;
        for (ConfigOverrideParameterCollection conditions : m_entries.keySet()) {
            if (conditions.appliesTo(envParams) && (best == null || conditions.size() > best.size())) {
                best = conditions;
            }
        }
        return best == null ? Optional.empty() : Optional.ofNullable(m_entries.get(best));
    }

    /** A new map of each raw key to its value, in the order the variants were added. */
    public Map<String, T> getRawEntries() {
        Map<String, T> rawEntries = new LinkedHashMap<>();
        m_entries.forEach((conditions, value) ->
            rawEntries.put(conditions.isEmpty() ? m_key : m_key + "?" + conditions, value));
        return rawEntries;
    }

    /** A copy with each value passed through the copier. */
    public <U> ParameterizedConfigEntry<U> getCopy(Function<? super T, ? extends U> copier) {
        Map<ConfigOverrideParameterCollection, U> entries = new LinkedHashMap<>();
        m_entries.forEach((conditions, value) -> entries.put(conditions, copier.apply(value)));
        return new ParameterizedConfigEntry<>(m_key, entries);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParameterizedConfigEntry)) {
            return false;
        }
        ParameterizedConfigEntry<?> other = (ParameterizedConfigEntry<?>) obj;
        return m_key.equals(other.m_key) && m_entries.equals(other.m_entries);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_key, m_entries);
    }

    @Override
    public String toString() {
        return getRawEntries().toString();
    }

    public static final class Builder<T> {
        private final String m_key;
        private final Map<ConfigOverrideParameterCollection, T> m_entries;

        public Builder(String key) {
            m_key = Preconditions.checkNotNull(key);
            m_entries = new LinkedHashMap<>();
        }

        public Builder(ParameterizedConfigEntry<T> entry) {
            m_key = entry.m_key;
            m_entries = new LinkedHashMap<>(entry.m_entries);
        }

        /** Adds the variant, replacing one with the same conditions. */
        public Builder<T> addEntry(ConfigOverrideParameterCollection conditions, T value) {
            m_entries.put(conditions, value);
            return this;
        }

        public Builder<T> removeEntry(ConfigOverrideParameterCollection conditions) {
            m_entries.remove(conditions);
            return this;
        }

        public ParameterizedConfigEntry<T> build() {
            return new ParameterizedConfigEntry<>(m_key, m_entries);
        }
    }
}
