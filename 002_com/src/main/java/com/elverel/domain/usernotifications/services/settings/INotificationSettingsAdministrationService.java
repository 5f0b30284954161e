package com.elverel.domain.usernotifications.services.settings;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.services.settings.metadata.ChannelMeta;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Site-Admin application functionality on the User-Notification settings.
 *
 */
public interface INotificationSettingsAdministrationService {
    /**
     * This method returns the User-notification settings based on the type of layer (site-scoped or user-scoped).
     */
    List<NotificationSettingsAdministrationService.NotificationEnabledResolvedResult> getNotificationEnabledSettings(IAuthenticatedUser authenticatedUser, Constants.Layer layer, Optional<Integer> siteId, Optional<Integer> userId);

    /**
     * This method sets User-notification settings based on the type of layer (site-scoped or user-scoped).
     */
    List<NotificationSettingsUpdateResult> updateNotificationEnabledSettings(IAuthenticatedUser authenticatedUser, Constants.Layer layer, Optional<Integer> siteId, Optional<Integer> userId, Set<UserNotificationSettingsParams> userSettings, LanguageCode languageCode);

    /**
     * userId comes before siteId here, the reverse of the two methods above. Both are
     * Optional<Integer>, so swapped arguments still compile.
     */
    List<ChannelMeta> getEnabledChannels(Optional<Integer> userId, Optional<Integer> siteId);
}
