/*
 * Reads a boolean feature flag from application config under a key with the "features." prefix,
 * ignoring the site. A key given without the prefix has it added, so "MetricsProxy" and
 * "features.MetricsProxy" read the same property.
 */
package com.elverel.domain.features.activation.checker;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.features.activation.SiteHandle;

public class FeatureFlagChecker implements IActivationChecker
{
    private IAppConfig m_appConfig;
    private String m_featureFlag;
    private boolean m_isKnown;

    public FeatureFlagChecker(String featureFlag, IAppConfig appConfig)
    {
        if(featureFlag.startsWith("features."))
        {
            this.m_featureFlag = featureFlag;
        }
        else
        {
            this.m_featureFlag = "features." + featureFlag;
        }

        m_appConfig = appConfig;
        // Whether the property exists as a boolean is read once here, and isKnown returns this
        // stored answer without reading the config again.
        m_isKnown = m_appConfig.getProperty(m_featureFlag, Boolean.class).isPresent();
    }

    @Override
    public boolean isFeatureActive()
    {
        return isFeatureActive(false);
    }

    @Override
    public boolean isFeatureActive(boolean defaultValue)
    {
        return FeatureFlags.getFeatureFlag(m_appConfig, m_featureFlag, defaultValue);
    }

    @Override
    public boolean isFeatureActive(SiteHandle siteHandle)
    {
        // Site-level values are not supported: the handle is ignored.
        return this.isFeatureActive(false);
    }

    @Override
    public boolean isFeatureActive(SiteHandle siteHandle, boolean defaultValue)
    {
        return this.isFeatureActive(defaultValue);
    }

    @Override
    public boolean isKnown()
    {
        return m_isKnown;
    }
}
