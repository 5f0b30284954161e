/*
 * Describes what the "share" notification bucket depends on. The site-level switch is the site's
 * named sharing setting. Enabling is gated first by the "NamedSharing" feature, then by a separate
 * flag for each of the in-app, email and Slack channels. For email, treated as an unsupported
 * channel, it supplies a preference taken from the site.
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
public class NamedSharingDependency implements INotificationBucketDependencyMeta
{
    private ISiteService m_siteService;
    private IFeatureActivationService m_featureActivationService;

    @Autowired
    public NamedSharingDependency(ISiteService siteService,
                                  IFeatureActivationService featureActivationService)
    {
        m_siteService = siteService;
        m_featureActivationService = featureActivationService;
    }

    @Override
    public Function<ISiteSettings, Boolean> siteSetting()
    {
        return ISiteSettings::isNamedSharingEnabled;
    }

    @Override
    public boolean isFeatureEnabled(Optional<Constants.Channel> channel, Optional<Integer> siteId, Optional<Integer> userId)
    {
        // The master flag comes first: when it is off, every channel is disabled and no
        // per-channel flag is consulted.
        if (!m_featureActivationService.isFeatureActive("NamedSharing"))
        {
            return false;
        }

        // Example: with NamedSharing on and channel IN_APP, the result is whatever
        // "SharingInAppNotifications" reports.
        if (channel.isPresent() && channel.get() == Constants.Channel.IN_APP)
        {
            return m_featureActivationService.isFeatureActive("SharingInAppNotifications");
        }

        if (channel.isPresent() && channel.get() == Constants.Channel.EMAIL)
        {
            return m_featureActivationService.isFeatureActive("SharingEmailNotifications");
        }
        if (channel.isPresent() && channel.get() == Constants.Channel.SLACK)
        {
            return m_featureActivationService.isFeatureActive("SharingSlackNotifications");
        }

        // An empty channel, or any channel other than the three checked above, is disabled here,
        // unlike the interface default of true.
        return false;
    }

    @Override
    public Optional<Boolean> getPreferenceForUnsupportedChannel(Constants.Channel channel, Optional<Integer> siteId, Optional<Integer> userId)
    {
        // Example: EMAIL with siteId Optional.of(7) gives Optional.of(site 7's named sharing
        // flag), while an empty siteId gives Optional.of(true). Other channels get an empty
        // Optional.
        if(Constants.Channel.EMAIL == channel)
        {
            if (siteId.isPresent())
            {
                ISite site = m_siteService.getSite(siteId.get());
                return Optional.of(site.isNamedSharingEnabled());
            }
            return Optional.of(true);
        }

        return INotificationBucketDependencyMeta.super.getPreferenceForUnsupportedChannel(channel, siteId, userId);
    }

    @Override
    public String getNotificationBucket()
    {
        return "share";
    }
}
