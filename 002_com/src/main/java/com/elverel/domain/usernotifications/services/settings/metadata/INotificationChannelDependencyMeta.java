/*
 * Contract for describing a delivery channel and whether it is ready to use for an optional site
 * and user. The channel counts as configured unless an implementation overrides the default.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import com.elverel.domain.usernotifications.services.settings.Constants;

import java.util.Optional;

public interface INotificationChannelDependencyMeta
{
    Constants.Channel getNotificationChannel();
    default boolean isChannelConfigured(Optional<Integer> siteId, Optional<Integer> userId) {
        return true;
    }
}
