package com.vallalor.config;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * A source of configuration values that may depend on a scope (the site, user or pod asking).
 * A scope is a map of scope attributes, see {@link com.vallalor.config.scope.ScopeHelper}.
 */
public interface IConfigSource {

    /**
     * The value of the key for the scope, as a string, or empty when this source has none.
     */
    Optional<String> getValue(String key, Map<String, ?> scope);

    default boolean getBool(String key, Map<String, ?> scope, boolean defaultValue) {
        return getValue(key, scope).map(v -> Boolean.parseBoolean(v.trim())).orElse(defaultValue);
    }

    default boolean getBool(String key, Map<String, ?> scope) {
        return getBool(key, scope, false);
    }

    default int getInt(String key, Map<String, ?> scope, int defaultValue) {
        return getValue(key, scope).map(v -> Integer.parseInt(v.trim())).orElse(defaultValue);
    }

    /**
     * The server-wide value of the key; a missing key throws NoSuchElementException.
     */
    default int getInt(String key) {
        return Integer.parseInt(getValue(key, Collections.emptyMap())
            .orElseThrow(() -> new NoSuchElementException("No value for " + key)).trim());
    }
}
