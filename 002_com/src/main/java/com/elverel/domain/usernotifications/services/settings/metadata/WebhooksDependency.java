/*
 * Describes the "webhooks" notification bucket. It is enabled only when the application config
 * boolean "vizportal.webhooks.server.enabled" is true, whatever the channel, site or user. It has
 * no site-level setting, so siteSetting() returns the interface default of null.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.usernotifications.services.settings.Constants;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WebhooksDependency implements INotificationBucketDependencyMeta
{
    private IAppConfig m_appConfig;
    /**
     * A server-wide configuration key read through IAppConfig, not a per-site setting.
     */
    public static final String WEBHOOKS_ENABLED_SETTING = "vizportal.webhooks.server.enabled";

    @Autowired
    public WebhooksDependency(IAppConfig appConfig)
    {
        m_appConfig = appConfig;
    }

    @Override
    public boolean isFeatureEnabled(final Optional<Constants.Channel> channel,
                                    final Optional<Integer> siteId,
                                    final Optional<Integer> userId)
    {
        // A false config value disables the bucket on every channel and every site at once.
        if (!m_appConfig.getBool(WEBHOOKS_ENABLED_SETTING))
        {
            return false;
        }

        return true;
    }

    @Override
    public String getNotificationBucket()
    {
        return "webhooks";
    }
}
