/*
 * Decides whether data monitoring and its UI are on by combining app-config properties, feature
 * flags read through FeatureFlags, and per-user and per-site treatments from the online feature
 * service. isDataMonitoringUIEnabled first requires isDataMonitoringEnabled, then asks the feature
 * service for the UI key, using the UI feature flag as its fallback. Each check is keyed by a
 * ConfigItem that pairs a property key with its default.
 */
package com.elverel.controller.vizql.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.featureservice.IOnlineFeatureService;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class DataMonitoringConfigsInTabControllerVizql
{
    static class ConfigItem<T> {
        public ConfigItem(String key, T defaultValue) {
            m_key = key;
            m_defaultValue = defaultValue;
        }
        public String getKey() { return m_key; }
        public T getDefault() { return m_defaultValue; }

        private final String m_key;
        private final T m_defaultValue;
    }

    static final ConfigItem<Boolean> LD_ENABLED = new ConfigItem<Boolean>("saas.launchdarkly.enabled", false);
    static final ConfigItem<Boolean> REC_ENABLED = new ConfigItem<Boolean>("recommendations.enabled", false);


    static final ConfigItem<Boolean> DM_FEATURE_FLAG = new ConfigItem<Boolean>("DataMonitoringEnabled", false);
    static final ConfigItem<Boolean> DM_UI_FEATURE_FLAG = new ConfigItem<Boolean>("DataMonitoringUIEnabled", false);
    //
    // Data monitoring on TSM is gated by the data change discovery setting.
    //
    static final ConfigItem<Boolean> DM_ENABLED_TSM = new ConfigItem<Boolean>("recommendations.data_change_discoveries.enabled", false);

    static final ConfigItem<Boolean> DM_ENABLED_LD = new ConfigItem<Boolean>("recommendations.data_monitoring.enabled", false);

    public DataMonitoringConfigsInTabControllerVizql(IAppConfig app, IOnlineFeatureService onlineFeatureService) {
        m_app = app;
        m_onlineFeatureService = onlineFeatureService;
    }

    /**
     * The UI feature flag is read before the && expression, so it runs even when the base check
     * fails; for example, with recommendations.enabled false the result is false and the feature
     * service is not called, but queryFeatureFlag has already run.
     */
    public Boolean isDataMonitoringUIEnabled(String userLuid, String siteLuid) {
        Boolean featuresDataFallbackValue = queryFeatureFlag(DM_UI_FEATURE_FLAG);
        return isDataMonitoringEnabled(userLuid, siteLuid) && queryLaunchDarklyBooleanWithFeaturesDataFallback(DM_UI_FEATURE_FLAG.getKey(), featuresDataFallbackValue, userLuid, siteLuid);
    }

    /**
     * The four checks run left to right and stop at the first false; the last one passes true as
     * its on-prem default, so with saas.launchdarkly.enabled off it always passes.
     */
    Boolean isDataMonitoringEnabled(String userLuid, String siteLuid) {
        return queryTSMConfigBoolean(REC_ENABLED) &&
            queryFeatureFlag(DM_FEATURE_FLAG) &&
            queryTSMConfigBoolean(DM_ENABLED_TSM) &&
            queryLaunchDarklyBoolean(DM_ENABLED_LD, true, userLuid, siteLuid);
    }


    Boolean queryFeatureFlag(ConfigItem<Boolean> config) {
        return FeatureFlags.getFeatureFlag(m_app, config.getKey(), config.getDefault());
    }

    /**
     * A missing property falls back to the item's default, which is false for every item declared
     * here.
     */
    Boolean queryTSMConfigBoolean(ConfigItem<Boolean> config) {
        Optional<Boolean> value = m_app.getProperty(config.getKey(), Boolean.class);
        return value.isPresent() ? value.get() : config.getDefault();
    }

    /**
     * The feature service is asked only when saas.launchdarkly.enabled is true, with null user or
     * site ids replaced by empty strings and the item's default as the fallback; otherwise
     * defaultForOnPrem is returned as given.
     */
    Boolean queryLaunchDarklyBoolean(ConfigItem<Boolean> config, Boolean defaultForOnPrem, String userLuid, String siteLuid) {
        String safeUserLuid = null == userLuid ? "" : userLuid;
        String safeSiteLuid = null == siteLuid ? "" : siteLuid;
        return queryTSMConfigBoolean(LD_ENABLED) ? m_onlineFeatureService.getTreatmentBooleanWithDefault(config.getKey(), safeUserLuid, safeSiteLuid, config.getDefault()) : defaultForOnPrem;
    }

    /**
     * Unlike queryLaunchDarklyBoolean, this asks the feature service without checking
     * saas.launchdarkly.enabled, and uses the passed value as the default.
     */
    Boolean queryLaunchDarklyBooleanWithFeaturesDataFallback(String configKey, Boolean featuresDataFallbackValue, String userLuid, String siteLuid) {
        String safeUserLuid = null == userLuid ? "" : userLuid;
        String safeSiteLuid = null == siteLuid ? "" : siteLuid;
        return m_onlineFeatureService.getTreatmentBooleanWithDefault(configKey, safeUserLuid, safeSiteLuid, featuresDataFallbackValue);
    }

    private final IAppConfig m_app;
    private final IOnlineFeatureService m_onlineFeatureService;
}
