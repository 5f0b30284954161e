/*
 * Builds FeatureActivator objects for a flag key from the injected application config and
 * LaunchDarkly service. Every create overload ends in getBaseBuilder, so each activator gets an
 * app-config checker and a LaunchDarkly checker for the same key. The overloads differ only in
 * whether they add a site-setting predicate and a parent activator. Overloads that take a parent
 * key build that parent through create(String), so the parent has no site setting and no parent of
 * its own.
 */
package com.elverel.domain.features.activation;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.features.activation.checker.FeatureActivator;
import com.elverel.domain.features.activation.checker.FeatureFlagChecker;
import com.elverel.domain.features.activation.checker.LaunchDarklyChecker;
import com.elverel.domain.features.activation.checker.SiteSettingChecker;
import com.elverel.domain.launchdarkly.ILaunchDarklyService;
import com.elverel.domain.site.ISiteSettings;

import java.util.function.Function;

import org.springframework.stereotype.Component;

@Component
public final class FeatureActivatorFactory
{
    private IAppConfig m_appConfig;
    private ILaunchDarklyService m_launchDarklyService;

    public FeatureActivatorFactory(IAppConfig appConfig, ILaunchDarklyService launchDarklyService)
    {
        m_appConfig = appConfig;
        m_launchDarklyService = launchDarklyService;
    }

    public FeatureActivator create(String featureKey)
    {
        // The cast selects the Function overload, because a bare null would match both the String
        // and the Function two-argument overloads and would not compile.
        return create(featureKey, (Function<ISiteSettings, Boolean>)null);
    }

    public FeatureActivator create(String featureKey, String parentFeatureKey)
    {
        return create(featureKey, parentFeatureKey, null);
    }

    public FeatureActivator create(String featureKey, FeatureActivator parentFeatureActivator)
    {
        return create(featureKey, parentFeatureActivator, null);
    }

    public FeatureActivator create(String featureKey, Function<ISiteSettings, Boolean> siteSetting)
    {
        SiteSettingChecker siteSettingChecker = siteSetting == null ? null : new SiteSettingChecker(siteSetting);
        return getBaseBuilder(featureKey, siteSettingChecker).build();
    }

    public FeatureActivator create(String featureKey, String parentFeatureKey, Function<ISiteSettings, Boolean> siteSetting)
    {
        // Each call builds a new parent activator, which is not shared with any activator created
        // earlier for the same key.
        FeatureActivator parentFeatureActivator = create(parentFeatureKey);
        return create(featureKey, parentFeatureActivator, siteSetting);
    }

    public FeatureActivator create(String featureKey, FeatureActivator parentFeatureActivator, Function<ISiteSettings, Boolean> siteSetting)
    {
        SiteSettingChecker siteSettingChecker = siteSetting == null ? null : new SiteSettingChecker(siteSetting);
        return getBaseBuilder(featureKey, siteSettingChecker).setParentFeatureActivator(parentFeatureActivator).build();
    }

    /**
     * The site-setting checker may be null, and the built activator then treats that check as
     * passed.
     */
    private FeatureActivator.Builder getBaseBuilder(String featureKey, SiteSettingChecker siteSettingChecker)
    {
        return FeatureActivator.builder()
            .setFeatureFlagName(featureKey)
            .setFeatureFlagChecker(new FeatureFlagChecker(featureKey, m_appConfig))
            .setLaunchDarklyChecker(new LaunchDarklyChecker(featureKey, m_launchDarklyService))
            .setSiteSettingChecker(siteSettingChecker);
    }
}
