/*
 * Contract for describing what one notification bucket depends on. It covers a site-level setting
 * getter, a feature gate that may vary by channel, site and user, and a preference to use for
 * channels the bucket does not support. Only the bucket name must be implemented; the other three
 * methods have permissive defaults.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import com.elverel.domain.site.ISiteSettings;
import com.elverel.domain.usernotifications.services.settings.Constants;

import java.util.Optional;
import java.util.function.Function;

public interface INotificationBucketDependencyMeta
{
    /**
     * A null return means the bucket has no site-level switch, so callers must handle null before
     * applying the function.
     */
    default Function<ISiteSettings, Boolean> siteSetting()
    {
        return null;
    }

    String getNotificationBucket();

    /**
     * With no override, a bucket is enabled for every channel, site and user, including an absent
     * channel.
     */
    default boolean isFeatureEnabled(Optional<Constants.Channel> channel, Optional<Integer> siteId, Optional<Integer> userId)
    {
        return true;
    }

    /**
     * An empty Optional means no preference is supplied for that channel.
     */
    default Optional<Boolean> getPreferenceForUnsupportedChannel(Constants.Channel channel, Optional<Integer> siteId, Optional<Integer> userId)
    {
        return Optional.empty();
    }
}
