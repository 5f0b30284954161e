/*
 * Resolves data-monitoring settings from the Spring Environment, with a second source for the
 * integer limits. The enabled check reads three boolean keys, each defaulting to false, and is
 * true only when all three are true. Each integer limit first reads its key from the environment,
 * defaulting to 1000 or 960, then passes that key and value to m_ldClient.getInt, which decides
 * the final number. ConfigItem holds each key with its default so both lookup paths use the same
 * definition.
 */
package com.elverel.recommendations.datamonitoring;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class DataMonitoringConfigs {

    /**
     * Immutable pair of a property key and the value returned when the key is absent; the type
     * parameter ties the default to the Class passed to getProperty.
     */
    static class ConfigItem<T> {
        private final String m_key;
        private final T m_defaultValue;
        ConfigItem(String key, T defaultValue) {
            this.m_key = key;
            this.m_defaultValue = defaultValue;
        }
        public String getKey() { return m_key; }
        public T getDefault() { return m_defaultValue; }
    }

    static final ConfigItem<Boolean> REC_ENABLED = new ConfigItem<>(
            "recommendations.enabled",
            false);

    static final ConfigItem<Boolean> DM_FEATURE_FLAG = new ConfigItem<>(
            "features.DataMonitoringEnabled",
            false);

    static final ConfigItem<Boolean> DM_ENABLED = new ConfigItem<>(
            "recommendations.data_change_discoveries.enabled",
            false);

    static final ConfigItem<Integer> MAX_MARKS_PER_VIEW = new ConfigItem<> (
            "data_monitoring.data_fetching.maximum_marks_per_view",
            1000
    );

    static final ConfigItem<Integer> MARK_VALUES_RETENTION_LIMIT = new ConfigItem<>(
            "data_monitoring.data_fetching.mark_values_retention_limit",
            960
    );

    private final Environment m_env;
    private final LaunchDarklyClient m_ldClient;

    @Autowired
    public DataMonitoringConfigs(Environment env, LaunchDarklyClient ldClient) {
        m_env = env;
        m_ldClient = ldClient;
    }


    /**
     * Evaluation stops at the first false, so later keys are not read. Example:
     * recommendations.enabled=true, the feature flag unset, and discoveries=true gives false,
     * because the unset flag falls back to false.
     */
    public boolean isDataMonitoringEnabledFromTSM() {
        return queryTSMBoolean(REC_ENABLED)
                && queryTSMBoolean(DM_FEATURE_FLAG)
                && queryTSMBoolean(DM_ENABLED);
    }

    /**
     * The environment value is resolved before the call and passed as the second argument, so with
     * the key unset the value offered to the client is 1000.
     */
    public int getMaxMarksPerView() {
        return m_ldClient.getInt(
                MAX_MARKS_PER_VIEW.getKey(),
                queryTSMInteger(MAX_MARKS_PER_VIEW));
    }

    public int getMarkValuesRetentionLimit() {
        return m_ldClient.getInt(
                MARK_VALUES_RETENTION_LIMIT.getKey(),
                queryTSMInteger(MARK_VALUES_RETENTION_LIMIT));
    }

    /**
     * Spring converts the raw property text to Boolean; when the key is missing, the item's
     * default is returned.
     */
    private boolean queryTSMBoolean(final ConfigItem<Boolean> config) {
        return m_env.getProperty(
                config.getKey(),
                Boolean.class,
                config.getDefault());
    }

    private int queryTSMInteger(final ConfigItem<Integer> config) {
        return m_env.getProperty(
                config.getKey(),
                Integer.class,
                config.getDefault());
    }
}
