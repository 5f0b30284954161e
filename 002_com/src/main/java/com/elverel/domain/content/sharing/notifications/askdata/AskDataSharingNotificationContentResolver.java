/*
 * Resolves stored ask data sharing notifications into the content shown as in-server
 * notifications. It is registered for the ask data sharing type, and for each history entry it
 * copies the NLG text, plus the content name and share message when present, into an immutable
 * map. It also tags the stored URL with the server notification origin. An entry without NLG text
 * is logged as an error and rejected with a NOT_FOUND runtime exception instead of producing
 * partial content.
 */
package com.elverel.domain.content.sharing.notifications.askdata;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.service.IUserNotificationContentResolver;
import com.elverel.domain.usernotifications.service.UserNotificationResolvedContent;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Resolves content used for building the {@link com.elverel.domain.usernotifications.models.UserNotification}
 * of type {@link AskDataSharingNotificationConstants#NOTIFICATION_TYPE}
 */
@Component
public class AskDataSharingNotificationContentResolver implements IUserNotificationContentResolver
{
    /**
     * Created per instance from the runtime class, so log lines are attributed to this resolver.
     */
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Has no dependencies; every value it returns comes from the notification itself.
     */
    @Autowired
    AskDataSharingNotificationContentResolver()
    {

    }

    @Override
    public Set<String> getNotificationTypes()
    {
        // A single-element set, so this resolver is chosen only for the ask data sharing type.
        return ImmutableSet.of(AskDataSharingNotificationConstants.NOTIFICATION_TYPE);
    }

    @Override
    public UserNotificationResolvedContent getAggregatedContent(final IAuthenticatedUser authenticatedUser,
                                                                final UserNotificationHistoryEntry userNotificationHistoryEntry)
    {
        final UserNotification userNotification = userNotificationHistoryEntry.getUserNotification();

        // Logs the user, the site and the notification luid before resolving, so a failure further
        // down can be tied to this entry.
        m_logger.info("{}={} {}={} {}={}", LogVocabulary.UserId, authenticatedUser.getUserId(), LogVocabulary.SiteId, authenticatedUser.getSiteId(),
                      LogVocabulary.NotificationId, userNotification.getLuid());

        ImmutableMap.Builder<String, Object> aggregateContent = ImmutableMap.builder();

        final Map<String, String> stringMap = userNotification.getContent().getStringFields();

        // The NLG text is required; every other field is copied only if present, so an absent
        // content name or share message simply has no key in the result.
        if (stringMap.containsKey(AskDataSharingNotificationConstants.NLG_KEY))
        {
            aggregateContent.put(AskDataSharingNotificationConstants.NLG_KEY, stringMap.get(AskDataSharingNotificationConstants.NLG_KEY));

            if (stringMap.containsKey("contentName"))
            {
                aggregateContent.put("contentName", stringMap.get("contentName"));
            }

            // Add optional share message
            if (stringMap.containsKey(AskDataSharingNotificationConstants.SHARE_MESSAGE))
            {
                aggregateContent.put(AskDataSharingNotificationConstants.SHARE_MESSAGE, stringMap.get(AskDataSharingNotificationConstants.SHARE_MESSAGE));
            }

            // Reads the stored URL and tags it with the origin "serverNotification", unlike the
            // email formatter, which tags the same field with "email".
            final String url = AskDataSharingNotificationUtils.appendOriginToUrl(stringMap.get(AskDataSharingNotificationConstants.URL_KEY), AskDataSharingNotificationConstants.NotificationType.SERVER_NOTIFICATION);

            // The resolved URL comes first and the gathered fields last; the two middle arguments
            // are left null.
            return new UserNotificationResolvedContent(url, null, null, aggregateContent.build());
        }

        // Reached only when the NLG key is missing; the error is logged with the same identifiers
        // as the info line before the exception is thrown.
        m_logger.error("{}={} {}={} {}={} {}={}", LogVocabulary.Message, AskDataSharingNotificationConstants.GET_NLG_ERROR_MESSAGE, LogVocabulary.UserId,
                       authenticatedUser.getUserId(), LogVocabulary.SiteId, authenticatedUser.getSiteId(), LogVocabulary.NotificationId, userNotification.getLuid());

        throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(340537609),
                                                               TableauErrorSource.System,
                                                               TableauStatusCode.NOT_FOUND));
    }
}
