/*
 * Answers configuration lookups from the application configuration, reading each key as a string
 * and ignoring the scope, so a value is the same for every site, user and pod.
 */
package com.vallalor.config.source;

import com.vallalor.config.IConfigSource;
import com.vallalor.core.config.IAppConfig;

import java.util.Map;
import java.util.Optional;

/**
 * Configuration values from the application's configuration; the same for every scope.
 */
public class AppConfigSource implements IConfigSource {

    private final IAppConfig m_appConfig;

    public AppConfigSource(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    @Override
    public Optional<String> getValue(String key, Map<String, ?> scope) {
        return m_appConfig.getProperty(key, String.class);
    }
}
