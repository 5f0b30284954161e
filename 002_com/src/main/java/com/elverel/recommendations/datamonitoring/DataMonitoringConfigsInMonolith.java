package com.elverel.recommendations.datamonitoring;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.featureservice.IOnlineFeatureService;

import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * This class manages config items for data monitoring in the monolith
 */
@Component
public class DataMonitoringConfigsInMonolith
{
    /**
     * Config key and default value for a config item
     * @param <T> the type of the config item value
     */
    static class ConfigItem<T>
    {
        /**
         * Config key and value type
         * @param key The config key
         * @param defaultValue The default value for this type
         */
        public ConfigItem(String key, T defaultValue)
        {
            m_key = key;
            m_defaultValue = defaultValue;
        }

        /**
         * Return the config key
         */
        public String getKey() { return m_key; }

        /**
         * Return the default value for this config item
         */
        public T getDefault() { return m_defaultValue; }

        private final String m_key;
        private final T m_defaultValue;

    }

    /**
     * Every item defaults to false or an empty string, so a missing key leaves data monitoring off
     * and the pod values empty.
     */
    static final ConfigItem<Boolean> LD_ENABLED = new ConfigItem<>("saas.launchdarkly.enabled", false);
    static final ConfigItem<Boolean> REC_ENABLED = new ConfigItem<>("recommendations.enabled", false);
    static final ConfigItem<Boolean> DM_FEATURE_FLAG = new ConfigItem<>("DataMonitoringEnabled", false);
    static final ConfigItem<Boolean> DM_ENABLED_TSM = new ConfigItem<>("recommendations.data_change_discoveries.enabled", false);
    static final ConfigItem<Boolean> DM_ENABLED_LD = new ConfigItem<>("recommendations.data_monitoring.enabled", false);
    static final ConfigItem<String> POD_ID = new ConfigItem<>("pod.id", "");
    static final ConfigItem<String> POD_NAME = new ConfigItem<>("pod.name", "");
    static final ConfigItem<String> POD_UNIVERSE = new ConfigItem<>("pod.universe", "");

    public DataMonitoringConfigsInMonolith(IAppConfig i_app,
                                           IOnlineFeatureService i_onlineFeatureService)
    {
        m_app = i_app;
        m_onlineFeatureService = i_onlineFeatureService;
    }

    /**
     * Returns whether data monitoring is enabled considering only substitutes for TSM config and feature flags
     */
    public Boolean isDataMonitoringEnabledFromTSM()
    {
        // All three settings must be true. The && short-circuits, so the feature flag and
        // DM_ENABLED_TSM are not read once REC_ENABLED is false.
        return queryTSMConfigBoolean(REC_ENABLED)
            && queryFeatureFlag(DM_FEATURE_FLAG)
            && queryTSMConfigBoolean(DM_ENABLED_TSM);
    }

    /**
     * Returns whether data monitoring is enabled for a site or user
     * The site or user determine which launch darkly treament would be used
     *
     * In an on-premise environment, where LD is disabled, this method will return the same value as
     * isDataMonitoringEnabledFromTSM
     *
     * @param i_userLuid The LUID of the authenticated user
     * @param i_siteLuid The LUID of the current site
     * @return Whether data monitoring is enabled for the given site or user
     */
    public Boolean isDataMonitoringEnabled(String i_userLuid, String i_siteLuid)
    {
        // The server-wide check runs first, so LaunchDarkly is never consulted when it fails.
        // Passing true as the on-premise default makes the result equal the server-wide result
        // when LD is off.
        return isDataMonitoringEnabledFromTSM() &&
               queryLaunchDarklyBoolean(DM_ENABLED_LD, true, i_userLuid, i_siteLuid);
    }

    /**
     * Returns the config value for the pod id of the current pod
     */
    public String getPodId() { return queryTSMConfigString(POD_ID); }

    /**
     * Returns the config value for the pod name of the current pod
     */
    public String getPodName() { return queryTSMConfigString(POD_NAME); }

    /**
     * Returns the config value for the pod universe of the current pod
     */
    public String getPodUniverse() { return queryTSMConfigString(POD_UNIVERSE); }

    Boolean queryFeatureFlag(ConfigItem<Boolean> i_item)
    {
        return FeatureFlags.getFeatureFlag(m_app, i_item.getKey(), i_item.getDefault());
    }

    Boolean queryTSMConfigBoolean(ConfigItem<Boolean> i_item)
    {
        final Optional<Boolean> value = m_app.getProperty(i_item.getKey(), Boolean.class);
        // A key that is absent falls back to the item's default. A value that is present, even
        // false, is returned as it is.
        return value.isPresent() ? value.get() : i_item.getDefault();
    }

    String queryTSMConfigString(ConfigItem<String> i_item)
    {
        final Optional<String> value = m_app.getProperty(i_item.getKey(), String.class);
        return value.isPresent() ? value.get() : i_item.getDefault();
    }

    Boolean queryLaunchDarklyBoolean(ConfigItem<Boolean> i_item,
                                     Boolean i_defaultForOnPrem,
                                     String i_userLuid,
                                     String i_siteLuid)
    {
        // A null LUID is sent to the feature service as an empty string. The sheet worker always
        // passes a null user, so its treatment is keyed by site only.
        final String userId = null == i_userLuid ? "" : i_userLuid;
        final String siteId = null == i_siteLuid ? "" : i_siteLuid;

        // LD is only queried when enabled; otherwise the on-premise default is returned
        final boolean endWithRev = queryTSMConfigBoolean(LD_ENABLED);

        // When LD is on, the item's own default (false for DM_ENABLED_LD) is the fallback, not
        // i_defaultForOnPrem.
        return endWithRev ? m_onlineFeatureService.getTreatmentBooleanWithDefault(i_item.getKey(),
                                                                                  userId,
                                                                                  siteId,
                                                                                  i_item.getDefault())
                          : i_defaultForOnPrem;
    }

    private final IAppConfig m_app;
    private final IOnlineFeatureService m_onlineFeatureService;


}
