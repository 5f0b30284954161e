package com.elverel.tabadmin.configuration;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Shows configuration settings as an {@link IConfiguration}: each value as text, a list as its
 * items joined with commas. The settings do not change under it, so nothing can be watched.
 */
public class IConfigurationSettingsAdapter implements IConfiguration {
    private final IConfigurationSettings m_settings;

    public IConfigurationSettingsAdapter(IConfigurationSettings settings) {
        m_settings = settings;
    }

    @Override
    public String getProperty(String key) {
        Object value = m_settings.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.joining(","));
        }
        return value.toString();
    }

    @Override
    public Set<String> keySet() {
        return m_settings.keySet();
    }

    @Override
    public void watchTheseProperties(Set<String> toBeWatched, IPropertiesChangeListener listener, String appComponent) {
        throw new UnsupportedOperationException("Configuration settings do not change");
    }

    @Override
    public void stopWatching(String appComponent) {
        throw new UnsupportedOperationException("Configuration settings do not change");
    }
}
