/*
 * Turns a stored flow-failure notification into resolved content for notification history. The
 * resolver claims the FLOW_FAILED type, and getAggregatedContent copies a fixed set of named
 * string and integer fields, plus a list of per-error maps, from the notification's content into
 * one immutable map. It then pairs that map with a flow URL part and the notification's subject.
 * The helper methods only add to the shared builder they are given, so their order sets the key
 * order in the built map but not which keys appear.
 */
package com.elverel.domain.content.flows.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.content.observers.FlowUserNotificationsEventTypes;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.models.UserNotificationContent;
import com.elverel.domain.usernotifications.service.IUserNotificationContentResolver;
import com.elverel.domain.usernotifications.service.UserNotificationResolvedContent;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.utils.logging.StructuredLogging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowFailureUserNotificationContentResolver implements IUserNotificationContentResolver
{
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    private final ISiteService m_siteService;

    @Autowired
    public FlowFailureUserNotificationContentResolver(
        final ISiteService siteService
    )
    {
        m_siteService = siteService;
    }

    @Override
    public Set<String> getNotificationTypes()
    {
        return ImmutableSet.of(FlowUserNotificationsEventTypes.FLOW_FAILED.toString());
    }

    @Override
    @StructuredLogging("getAggregatedContent")
    public UserNotificationResolvedContent getAggregatedContent(final IAuthenticatedUser user, final UserNotificationHistoryEntry historyEntry)
    {
        final UserNotification userNotification = historyEntry.getUserNotification();

        m_logger.info(
            "{}={} {}={} {}={} {}={} {}={}",
            LogVocabulary.UserId, user.getUserId(),
            LogVocabulary.SiteId, user.getSiteId(),
            LogVocabulary.NotificationId, userNotification.getLuid(),
            LogVocabulary.SubjectType, userNotification.getSubject().getType().getName(),
            LogVocabulary.SubjectId, userNotification.getSubject().getId());

        // ImmutableMap builders reject null values, and build() throws on a repeated key. That is
        // why each helper below skips absent values, and why every key written here must stay
        // distinct.
        final ImmutableMap.Builder<String, Object> content = ImmutableMap.builder();

        // The subject id is stored as text, so id 42 becomes "42", while the same id is passed
        // unchanged into the resolved content below.
        content.put("flowId", String.valueOf(userNotification.getSubject().getId()));

        getStringFields(userNotification, content);
        getIntFields(userNotification, content);

        getErrors(userNotification, content);

        // The URL part may be null when the site lookup fails; the content is still returned in
        // that case.
        return new UserNotificationResolvedContent(
            getPartialUrl(user, userNotification),
            userNotification.getSubject().getType(),
            userNotification.getSubject().getId(),
            content.build());
    }

    private void getStringFields(final UserNotification userNotification, final ImmutableMap.Builder<String, Object> content)
    {
        final UserNotificationContent data = userNotification.getContent();
        final Map<String, String> stringFields = data.getStringFields();

        // Only keys in this set are copied, so any other string fields in the content are dropped,
        // and a missing key is simply left out of the result.
        for (final String key : ImmutableSet.of(
            "flowName"))
        {
            final String value = stringFields.get(key);
            if (value != null)
            {
                content.put(key, value);
            }
        }
    }

    private void getIntFields(final UserNotification userNotification, final ImmutableMap.Builder<String, Object> content)
    {
        final UserNotificationContent data = userNotification.getContent();
        final Map<String, Integer> intFields = data.getIntFields();

        // Each listed integer is copied when present; absent ones are left out rather than
        // defaulted to zero, and unlisted integer fields are dropped.
        for (final String key : ImmutableSet.of(
            "failureCount",
            "numFailingTasks",
            "maxDescriptionLength"))
        {
            final Integer value = intFields.get(key);
            if (value != null)
            {
                content.put(key, value);
            }
        }
    }

    private void getErrors(final UserNotification userNotification, final ImmutableMap.Builder<String, Object> content)
    {
        final UserNotificationContent data = userNotification.getContent();

        final Map<String, List<Integer>> intLists = data.getIntLists();

        final List<Integer> errorCodes = intLists.get("errorCodes");

        // Without an errorCodes list no "errors" key is added at all, even if names or params
        // exist; an empty code list instead yields an empty "errors" list.
        if (errorCodes == null)
        {
            return;
        }

        final Map<String, List<String>> stringLists = data.getStringLists();

        final List<String> errorObjectNames = stringLists.get("errorObjectNames");
        final List<String> errorMessageParams = stringLists.get("errorMessageParams");

        final List<Map<String, Object>> errorsList = new ArrayList<>();

        // The lists are parallel; object names and message params may be shorter than the error codes
        for (int i = 0; i < errorCodes.size(); i++)
        {
            // A plain HashMap per error accepts null elements taken from the lists; the immutable
            // builder only checks the outer list itself for null.
            final Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("errorCode", errorCodes.get(i));

            // An index past the end of a shorter list leaves that key out: codes [5, 7, 9] with
            // names [a, b] give a third map holding only errorCode 9.
            if (errorObjectNames != null && i < errorObjectNames.size())
            {
                errorMap.put("errorObjectName", errorObjectNames.get(i));
            }

            if (errorMessageParams != null && i < errorMessageParams.size())
            {
                errorMap.put("errorMessageParam", errorMessageParams.get(i));
            }

            errorsList.add(errorMap);
        }

        content.put("errors", errorsList);
    }

    private String getPartialUrl(
        final IAuthenticatedUser user,
        final UserNotification userNotification)
    {
        // Any exception from the site lookup or from UrlHelper is logged and turned into a null
        // result, so a URL failure never stops the content from being resolved.
        try
        {
            return UrlHelper.getFlowUrl("", m_siteService.getSite(user).getUrlNamespace(), userNotification.getSubject().getId());
        }
        catch (final Exception ex)
        {
            m_logger.info(
                "{}={} {}={} {}={} {}={} {}={} {}={} {}=",
                LogVocabulary.Message, "Unable to get URL.",
                LogVocabulary.UserId, user.getUserId(),
                LogVocabulary.SiteId, user.getSiteId(),
                LogVocabulary.NotificationId, userNotification.getLuid(),
                LogVocabulary.SubjectType, userNotification.getSubject().getType().getName(),
                LogVocabulary.SubjectId, userNotification.getSubject().getId(),
                LogVocabulary.Exception, ex);

            return null;
        }
    }
}
