package com.elverel.domain.mentions.notifications.usernotifications;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.service.IUserNotificationContentResolver;
import com.elverel.domain.usernotifications.service.UserNotificationResolvedContent;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.utils.logging.StructuredLogging;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Loads the required data for a user notification for comments.
 *
 * <p>The subject ID of the notification is the ID of the comment.
 */
@Component
public class CommentingMentionUserNotificationContentResolver
    implements IUserNotificationContentResolver {
  @VisibleForTesting static final String SHOW_COMMENTS_PARAM = "showComments";

  private final Logger m_logger = LoggerFactory.getLogger(this.getClass());
  private final ISiteService m_siteService;

  @Autowired
  CommentingMentionUserNotificationContentResolver(final ISiteService siteService) {
    this.m_siteService = siteService;
  }

  /**
   * Compose the resolved content for the requested notification.
   *
   * @param user the user the content is resolved for.
   * @param historyEntry the notification history entry for the notification to resolve.
   * @return the partial view URL, the view entity and the notification's string fields.
   */
  @StructuredLogging("getAggregatedContent")
  @Override
  public UserNotificationResolvedContent getAggregatedContent(
      final IAuthenticatedUser user, final UserNotificationHistoryEntry historyEntry) {
    final UserNotification notification = historyEntry.getUserNotification();

    m_logger.info(
        "{}={} {}={} {}={} {}={} {}={}",
        LogVocabulary.UserId,
        user.getUserId(),
        LogVocabulary.SiteId,
        user.getSiteId(),
        LogVocabulary.NotificationId,
        notification.getLuid(),
        LogVocabulary.SubjectType,
        notification.getSubject().getType().getName(),
        LogVocabulary.SubjectId,
        notification.getSubject().getId());

    final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
    final Map<String, String> stringFields = notification.getContent().getStringFields();
    // Only these three keys are copied. Absent keys and null values are skipped, since an
    // ImmutableMap builder rejects null values.
    final Set<String> stringFieldKeys = ImmutableSet.of("viewName", "workbookName", "commentText");
    // A null map leaves the resolved fields empty.
    if (stringFields != null) {
      stringFieldKeys
          .stream()
          .forEach(
              key -> {
                final String value = stringFields.get(key);
                if (value != null) {
                  builder.put(key, value);
                }
              });
    }

    // Get the view id from the notification content's view entity.
    Integer viewId = null;
    // viewId stays null when the content has no viewEntity.
    final TableauEntity entity = notification.getContent().getTableauEntity("viewEntity");
    if (entity != null) {
      viewId = entity.getId();
    }

    // The URL may be null, because getPartialUrl returns null on any failure.
    return new UserNotificationResolvedContent(
        this.getPartialUrl(user, notification),
        TableauEntityType.VIEW,
        viewId,
        builder.build());
  }

  /**
   * Get the site-specific and context-specific partial URL for the view in this notification,
   * excluding the hostname. Uses URL information from the notification's serialized content.
   */
  private String getPartialUrl(final IAuthenticatedUser user, final UserNotification notification) {
    try {
      // This map is not null-checked. A null map, like a failed site lookup, ends in the catch and
      // yields a null URL.
      final Map<String, String> stringFields = notification.getContent().getStringFields();
      final String sheetId = stringFields.get("sheetId");
      final String repositoryUrl = stringFields.get("repositoryUrl");
      String partialUrl =
          UrlHelper.getViewUrl(
              "", m_siteService.getSite(user).getUrlNamespace(), sheetId, repositoryUrl);

      // Append the param that will open the comment pane.
      partialUrl =
          UrlHelper.addQueryParamsToBaseUrl(
              partialUrl, Collections.singletonMap(SHOW_COMMENTS_PARAM, "t"));
      return partialUrl;
    } catch (Exception ex) {
      // The message has 13 placeholders for 14 arguments, so SLF4J treats the trailing exception
      // as a throwable and prints its stack trace after the empty "Exception=".
      m_logger.info(
          "{}={} {}={} {}={} {}={} {}={} {}={} {}=",
          LogVocabulary.Message,
          "Unable to get URL.",
          LogVocabulary.UserId,
          user.getUserId(),
          LogVocabulary.SiteId,
          user.getSiteId(),
          LogVocabulary.NotificationId,
          notification.getLuid(),
          LogVocabulary.SubjectType,
          notification.getSubject().getType().getName(),
          LogVocabulary.SubjectId,
          notification.getSubject().getId(),
          LogVocabulary.Exception,
          ex);
    }
    return null;
  }

  /**
   * Notification types that this resolver is interested in.
   */
  @Override
  public Set<String> getNotificationTypes() {
    // This is the same type string that CommentingMentionUserNotificationEmailFormatter reports.
    final String type = "commenting_mention";
    return ImmutableSet.of(type);
  }
}
