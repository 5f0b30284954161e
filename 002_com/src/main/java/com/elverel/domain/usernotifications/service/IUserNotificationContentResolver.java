package com.elverel.domain.usernotifications.service;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;

import java.util.Set;

/**
 * Strategy pattern implementation. Resolves the content of notifications
 * of the types it reports.
 */
public interface IUserNotificationContentResolver {

    /**
     * Names the notification types whose history entries this resolver can turn into resolved
     * content.
     */
    public Set<String> getNotificationTypes();

    public UserNotificationResolvedContent getAggregatedContent(IAuthenticatedUser authenticatedUser,
            final UserNotificationHistoryEntry entry);

}
