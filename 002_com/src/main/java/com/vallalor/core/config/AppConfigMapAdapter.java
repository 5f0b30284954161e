/*
 * Serves configuration lookups from a copy of a key-to-value map and converts the raw value on
 * each lookup through PropertyExtractor.
 */
package com.vallalor.core.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * An {@link IAppConfig} over a map of keys to raw values.
 */
public class AppConfigMapAdapter extends AppConfig {

    private final Map<String, Object> m_properties;

    public AppConfigMapAdapter(Map<String, ?> properties) {
        // The map is copied, so later changes to the caller's map do not show. A key mapped to
        // null reads as absent.
        m_properties = new HashMap<>(properties);
    }

    @Override
    public <T> Optional<T> getProperty(String key, Class<T> type) {
        return Optional.ofNullable(PropertyExtractor.convert(m_properties.get(key), type));
    }

    @Override
    public Set<String> getMatchingKeys(Predicate<String> predicate) {
        return PropertyExtractor.getMatchingKeys(m_properties, predicate);
    }
}
