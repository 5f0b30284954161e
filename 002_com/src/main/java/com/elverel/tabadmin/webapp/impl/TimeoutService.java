package com.elverel.tabadmin.webapp.impl;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.time.Duration;

/**
 * The time the controller's jobs and waits may take, from the configuration (each key gives its
 * value in the unit its name ends with), with a default where the key is not set.
 */
public class TimeoutService {
    private static final long DEFAULT_MINUTES = 60L;
    private static final long DEFAULT_SERVICE_CONFIGURATION_MINUTES = 30L;

    private final IConfiguration m_configuration;

    public TimeoutService(IConfiguration configuration) {
        m_configuration = configuration;
    }

    private Duration minutes(String key, long defaultMinutes) {
        Long value = m_configuration == null ? null : m_configuration.getProperty(key, Long.class, null);
        return Duration.ofMinutes(value == null || value <= 0 ? defaultMinutes : value);
    }

    /** How long services may take to reach the state asked of them. */
    public Duration getServiceConfigurationTimeout() {
        return minutes(IConfiguration.SERVICE_CONFIGURATION_TIMEOUT_MINUTES, DEFAULT_SERVICE_CONFIGURATION_MINUTES);
    }

    public Duration getUpdateJmxTimeout() {
        return minutes(IConfiguration.UPDATE_JMX_TIMEOUT_MINUTES, DEFAULT_MINUTES);
    }

    public Duration getIndependentGatewayJobTimeout() {
        return minutes(IConfiguration.INDEPENDENT_GATEWAY_JOB_TIMEOUT_IN_MINUTES, DEFAULT_MINUTES);
    }

    public Duration getDisableIndependentGatewayJobTimeout() {
        return minutes(IConfiguration.DISABLE_IND_GW_TIMEOUT_MINUTES, DEFAULT_MINUTES);
    }

    public Duration getRepositoryFailoverTimeout() {
        return minutes(IConfiguration.REPOSITORY_FAILOVER_TIMEOUT_MINUTES, DEFAULT_MINUTES);
    }

    public Duration getRegenInternalTokensTimeout() {
        return minutes(IConfiguration.REGENERATE_INTERNAL_TOKENS_TIMEOUT_MINUTES, DEFAULT_MINUTES);
    }

    public Duration getDecommissionFilestoreTimeout() {
        return minutes(IConfiguration.FILESTORE_DECOMMISSION_TIMEOUT_MINUTES, DEFAULT_MINUTES);
    }

    public Duration getExternalStorageJobTimeout() {
        return minutes(IConfiguration.EXTERNAL_STORAGE_JOB_TIMEOUT_MINUTES, DEFAULT_MINUTES);
    }

    public Duration getPgsqlInteractionsTimeout() {
        return minutes(IConfiguration.PGSQL_INTERACTIONS_TIMEOUT_MINUTES, DEFAULT_MINUTES);
    }
}
