package com.vallalor.core.config;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;

/**
 * Helpers shared by the configuration adapters: key matching and conversion of raw values.
 */
public final class PropertyExtractor {

    private static final ConversionService CONVERSION_SERVICE = new DefaultConversionService();

    private PropertyExtractor() {
    }

    public static Set<String> getMatchingKeys(Map<String, ?> properties, Predicate<String> predicate) {
        Set<String> keys = new TreeSet<>();
        for (String key : properties.keySet()) {
            if (predicate.test(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Converts a raw value (usually a String) to the given type; primitive types give their wrapper.
     */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        Object trimmed = value instanceof String ? ((String) value).trim() : value;
        if (type == String.class) {
            return (T) value.toString();
        }
        return CONVERSION_SERVICE.convert(trimmed, type);
    }
}
