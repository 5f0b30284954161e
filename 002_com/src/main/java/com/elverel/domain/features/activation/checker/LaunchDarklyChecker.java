/*
 * Asks the LaunchDarkly service about a flag by its bare key, either for a site luid or with no
 * site.
 */
package com.elverel.domain.features.activation.checker;

import com.elverel.domain.features.activation.SiteHandle;
import com.elverel.domain.launchdarkly.ILaunchDarklyService;

public class LaunchDarklyChecker implements IActivationChecker
{
    private String m_featureFlag;
    private ILaunchDarklyService m_launchDarklyService;

    public LaunchDarklyChecker(String featureFlag, ILaunchDarklyService launchDarklyService)
    {
        // Unlike FeatureFlagChecker, this checker uses the key without a "features." prefix.
        this.m_featureFlag = featureFlag;

        m_launchDarklyService = launchDarklyService;
    }

    @Override
    public boolean isFeatureActive()
    {
        return isFeatureActive(false);
    }

    @Override
    public boolean isFeatureActive(boolean defaultValue)
    {
        return m_launchDarklyService.isEnabledForSite(m_featureFlag, null, defaultValue);
    }

    @Override
    public boolean isFeatureActive(SiteHandle siteHandle)
    {
        return isFeatureActive(siteHandle, false);
    }

    @Override
    public boolean isFeatureActive(SiteHandle siteHandle, boolean defaultValue)
    {
        // A null handle sends a null luid; a handle whose site cannot be found also sends null,
        // from getSiteLuid.
        if (siteHandle == null)
        {
            return isFeatureActive(defaultValue);
        }

        return m_launchDarklyService.isEnabledForSite(m_featureFlag, siteHandle.getSiteLuid(), defaultValue);
    }

    @Override
    public boolean isKnown()
    {
        // The service is asked on every call; nothing is cached here.
        return m_launchDarklyService.isKnown(m_featureFlag);
    }
}
