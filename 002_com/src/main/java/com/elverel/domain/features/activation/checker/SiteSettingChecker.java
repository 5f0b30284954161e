/*
 * Tests one site-settings predicate against the handle's site. With no site there is nothing to
 * test, so the check counts as passed.
 */
package com.elverel.domain.features.activation.checker;

import com.elverel.domain.features.activation.SiteHandle;
import com.elverel.domain.site.ISiteSettings;

import java.util.function.Function;

public class SiteSettingChecker implements IActivationChecker
{
    private final Function<ISiteSettings, Boolean> m_siteSetting;

    public SiteSettingChecker(Function<ISiteSettings, Boolean> siteSetting)
    {
        m_siteSetting = siteSetting;
    }

    @Override
    public boolean isFeatureActive()
    {
        // Returns true whatever the default, so a check without a site never blocks an activator.
        return true;
    }

    @Override
    public boolean isFeatureActive(boolean defaultVal)
    {
        return true;
    }

    @Override
    public boolean isFeatureActive(SiteHandle siteHandle)
    {
        return isFeatureActive(siteHandle, false);
    }

    @Override
    public boolean isFeatureActive(SiteHandle siteHandle, boolean defaultValue)
    {
        // For example, a handle for an unknown id or a blank luid gives a null site, so the check
        // returns true rather than the default.
        if (siteHandle == null || siteHandle.getSite() == null)
        {
            return isFeatureActive(defaultValue);
        }

        return m_siteSetting.apply(siteHandle.getSite().getSiteSettings());
    }

    @Override
    public boolean isKnown() { return true; }
}
