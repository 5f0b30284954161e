/*
 * Declares the checks a settings evaluation can call: whether a feature is on for a context map
 * and an optional site and user, whether a site dependency holds, an optional preference for an
 * unsupported channel, and whether a channel is configured.
 */
package com.elverel.domain.usernotifications.services.settings;

import java.util.Map;
import java.util.Optional;

public interface IDependencyResolver
{

  boolean isFeatureEnabled(Map<Constants.Context, String> context, Optional<Integer> siteId, Optional<Integer> userId);

  boolean isSiteDependencySatisfied(int siteId, Map<Constants.Context, String> context);

  Optional<Boolean> getPreferenceForUnsupportedChannel(String notification_type,
      Constants.Channel unsupported,
      Optional<Integer> siteId,
      Optional<Integer> userId);

  boolean isChannelConfigured(Optional<Integer> siteId,
      Optional<Integer> userId,
      Constants.Channel channel);
}
