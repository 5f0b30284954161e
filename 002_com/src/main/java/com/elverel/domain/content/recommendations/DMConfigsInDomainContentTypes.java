package com.elverel.domain.content.recommendations;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.featureservice.IOnlineFeatureService;

import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Queries {@link IAppConfig}, {@link FeatureFlags} and {@link IOnlineFeatureService} for DM related configs.
 */
@Component
public class DMConfigsInDomainContentTypes {
    /**
     * Definition for a TSM/Launch Darkly config.
     *
     * @param <T> data type.
     */
    static class ConfigItem<T> {
        private final String m_key;
        private final T m_defaultValue;

        public ConfigItem(final String key, final T defaultValue) {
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

    /**
     * The feature flag (TSM) indicating whether launch darkly is enabled.
     */
    @VisibleForTesting
    static final ConfigItem<Boolean> LD_ENABLED =
            new ConfigItem<>("saas.launchdarkly.enabled", false);

    /**
     * The feature flag (TSM) indicating whether recommendations are enabled for the whole server.
     */
    @VisibleForTesting
    static final ConfigItem<Boolean> REC_ENABLED =
            new ConfigItem<>("recommendations.enabled", false);

    /**
     * The feature flag used to enable data monitoring.
     */
    @VisibleForTesting
    static final ConfigItem<Boolean> DM_FEATURE_FLAG =
            new ConfigItem<>("DataMonitoringEnabled", false);

    /**
     * The TSM config indicating whether data monitoring is enabled.
     */
    @VisibleForTesting
    static final ConfigItem<Boolean> DM_ENABLED_TSM =
            new ConfigItem<>("recommendations.data_change_discoveries.enabled", false);

    /**
     * The launch darkly config indicating whether data monitoring is enabled.
     */
    @VisibleForTesting
    static final ConfigItem<Boolean> DM_ENABLED_LD =
            new ConfigItem<>("recommendations.data_monitoring.enabled", false);

    private final IAppConfig m_app;
    private final IOnlineFeatureService m_onlineFeatureService;

    /**
     * Constructs a DMConfigsInDomainContentTypes.
     *
     * @param app The governing appConfig.
     * @param onlineFeatureService online feature service.
     */
    public DMConfigsInDomainContentTypes(
            final IAppConfig app,
            final IOnlineFeatureService onlineFeatureService) {
        m_app = app;
        m_onlineFeatureService = onlineFeatureService;
    }

    /**
     * Whether data monitoring is enabled on *prem* only - queries TSM only
     */
    public Boolean isDataMonitoringEnabledFromTSM() {
        // All three must be true. The && stops at the first false, so later keys are not read. A
        // key missing from config falls back to its ConfigItem default, which is false for all
        // three, so an unset key turns the feature off.
        return queryTSMConfigBoolean(REC_ENABLED)
                && queryFeatureFlag(DM_FEATURE_FLAG)
                && queryTSMConfigBoolean(DM_ENABLED_TSM);
    }

    /**
     * Whether data monitoring is enabled - through TSM/LD.
     *
     * @param userLuid The user luid.
     * @param siteLuid The site luid.
     */
    public Boolean isDataMonitoringEnabled(final String userLuid, final String siteLuid) {
        // The on-prem (TSM) checks run first. Passing true as the on-prem default means that when
        // LD is off in TSM, the result equals the TSM-only result.
        return isDataMonitoringEnabledFromTSM()
                && queryLaunchDarklyBoolean(DM_ENABLED_LD, true, userLuid, siteLuid);
    }

    @VisibleForTesting
    Boolean queryFeatureFlag(final ConfigItem<Boolean> config) {
        return FeatureFlags.getFeatureFlag(m_app, config.getKey(), config.getDefault());
    }

    @VisibleForTesting
    Boolean queryTSMConfigBoolean(final ConfigItem<Boolean> config) {
        // An absent property yields the ConfigItem default and is never treated as an error.
        final Optional<Boolean> value = m_app.getProperty(config.getKey(), Boolean.class);
        return value.isPresent() ? value.get() : config.getDefault();
    }

    @VisibleForTesting
    Boolean queryLaunchDarklyBoolean(
            final ConfigItem<Boolean> config,
            final Boolean defaultForOnPrem,
            final String userLuid,
            final String siteLuid) {

        // Null luids become empty strings, so the feature service never receives null for either
        // luid.
        final String safeUserLuid = null == userLuid ? "" : userLuid;
        final String safeSiteLuid = null == siteLuid ? "" : siteLuid;

        // Only query LD if it is enabled in TSM
        final Boolean ldEnabled = queryTSMConfigBoolean(LD_ENABLED);
        // When LD is off, the caller's defaultForOnPrem is returned. The ConfigItem default is
        // used only as the fallback inside the feature service call.
        if (ldEnabled.booleanValue()) {
            return m_onlineFeatureService.getTreatmentBooleanWithDefault(
                config.getKey(),
                safeUserLuid,
                safeSiteLuid,
                config.getDefault());
        }
        else {
            // if LD is disabled, just use default value
            return defaultForOnPrem.booleanValue();
        }
    }
}
