/*
 * Serves configuration lookups from a string-only copy of a Properties object taken at
 * construction, and converts values on each lookup.
 */
package com.vallalor.core.config;

import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * An {@link IAppConfig} over a snapshot of a Properties object.
 */
public class AppConfigPropertiesAdapter extends AppConfig {

    private final Properties m_properties = new Properties();

    public AppConfigPropertiesAdapter(Properties properties) {
        // stringPropertyNames includes the source's defaults and skips entries whose key or value
        // is not a String. The copy is therefore flat and holds only text.
        for (String key : properties.stringPropertyNames()) {
            m_properties.setProperty(key, properties.getProperty(key));
        }
    }

    @Override
    public <T> Optional<T> getProperty(String key, Class<T> type) {
        return Optional.ofNullable(PropertyExtractor.convert(m_properties.getProperty(key), type));
    }

    @Override
    public Set<String> getMatchingKeys(Predicate<String> predicate) {
        Set<String> keys = new TreeSet<>();
        for (String key : m_properties.stringPropertyNames()) {
            if (predicate.test(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    @Override
    public Properties getAllProperties() {
        // Returns a fresh copy each time, so callers cannot change the snapshot.
        Properties copy = new Properties();
        copy.putAll(m_properties);
        return copy;
    }
}
