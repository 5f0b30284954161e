/*
 * Fallback bucket description, registered as a Spring bean named "NotificationPlatformDefault",
 * which is also the bucket name it reports. It keeps every interface default: no site setting,
 * always enabled, and no preference for unsupported channels.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import org.springframework.stereotype.Component;

@Component(DefaultDependencyMeta.DEFAULT_INTERNAL_RESOLVER_NAME)
public final class DefaultDependencyMeta implements INotificationBucketDependencyMeta
{
    public static final String DEFAULT_INTERNAL_RESOLVER_NAME = "NotificationPlatformDefault";

    @Override
    public String getNotificationBucket()
    {
        return DEFAULT_INTERNAL_RESOLVER_NAME;
    }
}
