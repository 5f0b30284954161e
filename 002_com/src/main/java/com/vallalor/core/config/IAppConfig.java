package com.vallalor.core.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Read access to the application's configuration: typed lookups by key.
 *
 * Implementations supply {@link #getProperty(String, Class)} and {@link #getMatchingKeys(Predicate)};
 * everything else is built on those two. The one-argument typed getters other than
 * {@link #getString(String)} treat a missing key as an error and throw {@link NoSuchElementException}.
 */
public interface IAppConfig {

    String DEFAULT_LIST_SEPARATOR = ",";

    /**
     * The value of the key converted to the given type, or an empty Optional when the key is absent.
     */
    <T> Optional<T> getProperty(String key, Class<T> type);

    /**
     * All keys accepted by the predicate.
     */
    Set<String> getMatchingKeys(Predicate<String> predicate);

    /**
     * The value of the key converted to the given type; a missing key throws IllegalStateException.
     */
    default <T> T getRequiredProperty(String key, Class<T> type) {
        return getProperty(key, type).orElseThrow(
            () -> new IllegalStateException("Required key '" + key + "' not found"));
    }

    /** The value of the key, or null when the key is absent (callers test for null). */
    default String getString(String key) {
        return getProperty(key, String.class).orElse(null);
    }

    default Boolean getBool(String key) {
        return getProperty(key, Boolean.class).get();
    }

    default Integer getInt(String key) {
        return getProperty(key, Integer.class).get();
    }

    default Long getLong(String key) {
        return getProperty(key, Long.class).get();
    }

    default Double getDouble(String key) {
        return getProperty(key, Double.class).get();
    }

    default Float getFloat(String key) {
        return getProperty(key, Float.class).get();
    }

    /**
     * The comma-separated value of the key as a list; an absent or empty value gives an empty list.
     */
    default <T> List<T> getPropertyAsList(String key, Class<T> componentType) {
        return getPropertyAsList(key, componentType, DEFAULT_LIST_SEPARATOR);
    }

    default <T> List<T> getPropertyAsList(String key, Class<T> componentType, String listSeparator) {
        Optional<String> value = getProperty(key, String.class);
        if (!value.isPresent() || value.get().trim().isEmpty()) {
            return Collections.emptyList();
        }
        List<T> result = new ArrayList<>();
        for (String item : value.get().split(java.util.regex.Pattern.quote(listSeparator))) {
            String trimmed = item.trim();
            if (!trimmed.isEmpty()) {
                result.add(PropertyExtractor.convert(trimmed, componentType));
            }
        }
        return result;
    }

    /**
     * A value such as "a:1,b:2" read as a map; an absent or empty value gives an empty map.
     */
    default <K, V> Map<K, V> getPropertyAsMap(String key, Class<K> keyType, Class<V> valueType,
                                            String entrySeparator, String keyValueSeparator) {
        Map<K, V> result = new LinkedHashMap<>();
        for (String entry : getPropertyAsList(key, String.class, entrySeparator)) {
            String[] pair = entry.split(java.util.regex.Pattern.quote(keyValueSeparator), 2);
            if (pair.length != 2) {
                throw new IllegalArgumentException("Malformed entry '" + entry + "' in key '" + key + "'");
            }
            result.put(PropertyExtractor.convert(pair[0].trim(), keyType),
                       PropertyExtractor.convert(pair[1].trim(), valueType));
        }
        return result;
    }

    /**
     * A snapshot of every key and its string value.
     */
    default Properties getAllProperties() {
        Properties properties = new Properties();
        for (String key : getMatchingKeys(k -> true)) {
            getProperty(key, String.class).ifPresent(value -> properties.setProperty(key, value));
        }
        return properties;
    }
}
