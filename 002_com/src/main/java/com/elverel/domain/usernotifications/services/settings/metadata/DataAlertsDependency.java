/*
 * Describes what the "dataalerts" notification bucket depends on. The site-level switch is the
 * site's data alerts setting. The bucket counts as enabled on any channel only while the
 * "DataAlertsToUNP" feature is active. For email, which is treated as an unsupported channel, it
 * supplies a preference drawn from the site.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettings;
import com.elverel.domain.usernotifications.services.settings.Constants;

import java.util.Optional;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataAlertsDependency implements INotificationBucketDependencyMeta
{
    private ISiteService m_siteService;
    private IFeatureActivationService m_featureActivationService;

    @Autowired
    public DataAlertsDependency(ISiteService siteService, IFeatureActivationService featureActivationService)
    {
        m_siteService = siteService;
        m_featureActivationService = featureActivationService;
    }

    @Override
    public Function<ISiteSettings, Boolean> siteSetting()
    {
        return ISiteSettings::isDataAlertsEnabled;
    }

    @Override
    public boolean isFeatureEnabled(Optional<Constants.Channel> channel, Optional<Integer> siteId, Optional<Integer> userId)
    {
        // Ignores the channel, the site and the user; only the global flag decides.
        return m_featureActivationService.isFeatureActive("DataAlertsToUNP");
    }

    @Override
    public Optional<Boolean> getPreferenceForUnsupportedChannel(Constants.Channel channel, Optional<Integer> siteId, Optional<Integer> userId)
    {
        // Only email gets a fallback preference. Example: siteId Optional.of(5) gives
        // Optional.of(site 5's data alerts flag), while an empty siteId gives Optional.of(true).
        // Any other channel gets the default empty value, meaning no preference.
        if(Constants.Channel.EMAIL == channel) {
            if (siteId.isPresent()) {
                ISite site = m_siteService.getSite(siteId.get());
                return Optional.of(site.isDataAlertsEnabled());
            }
            return Optional.of(true);
        }

        return INotificationBucketDependencyMeta.super.getPreferenceForUnsupportedChannel(channel, siteId, userId);
    }

    @Override
    public String getNotificationBucket()
    {
        return "dataalerts";
    }
}
