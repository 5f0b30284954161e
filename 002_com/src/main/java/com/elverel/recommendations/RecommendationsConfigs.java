/*
 * Decides per user and site whether data monitoring and its UI are on, by chaining Spring
 * Environment properties with LaunchDarkly flag evaluations. The Environment is read afresh on
 * every query, while the LaunchDarkly client is built once in the constructor and closed when
 * Spring destroys the bean. With LaunchDarkly turned off, each flag query returns a caller-given
 * default, so the Environment properties alone decide.
 */
package com.elverel.recommendations;

import com.launchdarkly.sdk.LDUser;
import com.launchdarkly.sdk.server.LDClient;

import java.io.IOException;

import javax.annotation.PreDestroy;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class RecommendationsConfigs {
    /**
     * Pairs a key with the value used when the property is absent or, for the LaunchDarkly
     * overload, when flag evaluation fails.
     */
    static class ConfigItem<T> {
        private final String m_key;
        private final T m_defaultValue;

        ConfigItem(String key, T defaultValue) {
            m_key = key;
            m_defaultValue = defaultValue;
        }

        public String getKey() {
            return m_key;
        }

        public T getDefault() {
            return m_defaultValue;
        }
    }

    static class LaunchDarklyClient {
        private static final String LD_USER_NAME = "recommendations-service";
        private static final String POD_KEY = "pod";
        private static final String SITE_LUID_KEY = "siteluid";
        private static final String USER_LUID_KEY = "userluid";
        private static final ConfigItem<Boolean> LD_ENABLED = new ConfigItem<>("saas.launchdarkly.enabled", false);
        private static final ConfigItem<String> LD_POD = new ConfigItem<>("launchdarkly.pod.name", "");
        private static final ConfigItem<String> LD_SDK_KEY = new ConfigItem<>("saas.launchdarkly.sdkkey", "");
        private final LDClient m_client;
        private final String m_pod;

        LaunchDarklyClient(final Environment env) {
            // The SDK client exists only when saas.launchdarkly.enabled is true; otherwise it
            // stays null and every query returns defaultIfDisabled. Both settings are read once
            // here, so later property changes have no effect.
            m_client = queryTSMBoolean(env, LD_ENABLED) ? new LDClient(queryTSMString(env, LD_SDK_KEY)) : null;
            m_pod =  queryTSMString(env, LD_POD);
        }

        public Boolean queryBoolean(
            final ConfigItem<Boolean> config, Boolean defaultIfDisabled, final String userLuid, final String siteLuid
        ) {
            return queryBoolean(config.getKey(), config.getDefault(), defaultIfDisabled, userLuid, siteLuid);
        }

        /**
         * Two fallbacks: defaultIfFailure goes to boolVariation for an unknown flag or failed
         * evaluation, while defaultIfDisabled is returned without any call when no client was
         * built.
         */
        public Boolean queryBoolean(
            final String key, final Boolean defaultIfFailure, final Boolean defaultIfDisabled, final String userLuid, final String siteLuid
        ) {
            return null != m_client
                ? m_client.boolVariation(key, createLDUser(userLuid, siteLuid), defaultIfFailure)
                : defaultIfDisabled;
        }

        /**
         * Skipped when no client was built; the SDK's checked IOException is rethrown unchecked.
         */
        void close() {
            try {
                if(null != m_client)
                    m_client.close();
            }
            catch(IOException e) {
                throw new RuntimeException("Error closing Launch Darkly client.", e);
            }
        }

        /**
         * The context is keyed by a fixed service name and always carries the pod attribute; a
         * null userLuid or siteLuid leaves that attribute off rather than setting it to null.
         */
        private LDUser createLDUser(final String userLuid, final String siteLuid) {
            LDUser.Builder builder = new LDUser.Builder(LD_USER_NAME).custom(POD_KEY, m_pod);
            builder = (null == userLuid) ? builder : builder.custom(USER_LUID_KEY, userLuid);
            builder = (null == siteLuid) ? builder : builder.custom(SITE_LUID_KEY, siteLuid);
            return builder.build();
        }

        private Boolean queryTSMBoolean(final Environment env, final ConfigItem<Boolean> config) {
            return env.getProperty(config.getKey(), Boolean.class, config.getDefault());
        }

        private String queryTSMString(final Environment env, final ConfigItem<String> config) {
            return env.getProperty(config.getKey(), String.class, config.getDefault());
        }
    }

    static final ConfigItem<Boolean> REC_ENABLED = new ConfigItem<>("recommendations.enabled", false);

    static final ConfigItem<Boolean> DM_FEATURE_FLAG = new ConfigItem<>("features.DataMonitoringEnabled", false);
    static final ConfigItem<Boolean> DM_ENABLED_TSM = new ConfigItem<Boolean>("recommendations.data_change_discoveries.enabled", false);
    static final ConfigItem<Boolean> DM_ENABLED_LD = new ConfigItem<Boolean>("recommendations.data_monitoring.enabled", false);

    static final ConfigItem<Boolean> DM_UI_FEATURE_FLAG = new ConfigItem<>("features.DataMonitoringUIEnabled", false);
    static final ConfigItem<Boolean> DM_UI_ENABLED = new ConfigItem<>("DataMonitoringUIEnabled", false);
    private final Environment m_env;
    private final LaunchDarklyClient m_ldClient;

    public RecommendationsConfigs(final Environment env) {
        m_env = env;
        m_ldClient = new LaunchDarklyClient(env);
    }

    public Boolean isDataMonitoringEnabled(final String userLuid, final String siteLuid) {
        // Short-circuits left to right, so LaunchDarkly is consulted only when all three
        // Environment flags are true. Example: all true with LaunchDarkly disabled returns the
        // passed true; with it enabled but evaluation failing, DM_ENABLED_LD's default false turns
        // monitoring off.
        return queryTSMBoolean(REC_ENABLED)
        && queryTSMBoolean(DM_FEATURE_FLAG)
        && queryTSMBoolean(DM_ENABLED_TSM)
        && m_ldClient.queryBoolean(DM_ENABLED_LD, true, userLuid, siteLuid);
    }

    public Boolean isDataMonitoringUIEnabled(final String userLuid, final String siteLuid) {
        // The UI property serves as both the failure and the disabled fallback for the
        // DataMonitoringUIEnabled flag. Example: monitoring on, LaunchDarkly disabled,
        // features.DataMonitoringUIEnabled true gives true.
        final Boolean tsmUIEnabled = queryTSMBoolean(DM_UI_FEATURE_FLAG);
        return isDataMonitoringEnabled(userLuid, siteLuid)
        && m_ldClient.queryBoolean(
            DM_UI_ENABLED.getKey(), tsmUIEnabled, tsmUIEnabled, userLuid, siteLuid
        );
    }

    /**
     * Spring calls this when the bean is destroyed, releasing the LaunchDarkly client.
     */
    @PreDestroy
    private void destroy() {
        m_ldClient.close();
    }

    private Boolean queryTSMBoolean(final ConfigItem<Boolean> config) {
        return m_env.getProperty(config.getKey(), Boolean.class, config.getDefault());
    }
}
