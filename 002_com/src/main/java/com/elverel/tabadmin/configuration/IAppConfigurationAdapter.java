/*
 * Adapts an agent configuration or a settings map to IAppConfig by capturing two functions at
 * construction: one that looks up a key and one that supplies the key set. getProperty turns a
 * missing (null) value into an empty Optional and leaves conversion to PropertyExtractor.
 * getMatchingKeys filters the keys, which are fetched anew on every call.
 */
package com.elverel.tabadmin.configuration;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.core.config.PropertyExtractor;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Reads a service configuration (an agent configuration or a configuration settings map)
 * through the application configuration interface, so code written against IAppConfig can use it.
 */
public class IAppConfigurationAdapter implements IAppConfig {

    /**
     * Both are method references bound to the wrapped object, so each call reaches that object and
     * later changes show through.
     */
    private final Function<String, Object> m_lookup;
    private final Supplier<Set<String>> m_keys;

    public IAppConfigurationAdapter(IConfiguration configuration) {
        Preconditions.checkNotNull(configuration);
        m_lookup = configuration::getProperty;
        m_keys = configuration::keySet;
    }

    public IAppConfigurationAdapter(IConfigurationSettings settings) {
        Preconditions.checkNotNull(settings);
        m_lookup = settings::get;
        m_keys = settings::keySet;
    }

    @Override
    public <T> Optional<T> getProperty(String key, Class<T> type) {
        Object value = m_lookup.apply(key);
        return value == null ? Optional.empty() : Optional.of(PropertyExtractor.convert(value, type));
    }

    @Override
    public Set<String> getMatchingKeys(Predicate<String> predicate) {
        // Builds a new set on each call, and the predicate runs once per key.
        return m_keys.get().stream().filter(predicate).collect(Collectors.toSet());
    }
}
