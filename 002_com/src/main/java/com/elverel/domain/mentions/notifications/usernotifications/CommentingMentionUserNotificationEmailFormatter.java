/*
 * Builds the email content for a commenting_mention notification. It loads the comment named by
 * the notification subject, finds the commented view, and attaches the view thumbnail and viz
 * snapshot as PNGs when the helper returns files for them. It then sets a localized subject
 * template, HTML and text FreeMarker templates, and a shared context holding the view URL, the
 * event time and whether a snapshot was attached. Every lookup runs as the service-process user of
 * the notification's target site, not as the mentioned user.
 */
package com.elverel.domain.mentions.notifications.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.commenting.service.ICommentingService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailAttachment;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.io.File;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class will get the view url, the view thumbnail and vizSnapshot images, and the view name
 * required for the email formatting of commenting mentions usernotifications.
 */
@Component
class CommentingMentionUserNotificationEmailFormatter implements IUserNotificationEmailFormatter {

  private final Logger m_logger = LoggerFactory.getLogger(this.getClass());
  private final ICommentingService m_commentingService;
  private final IAuthorizationService m_authorizationService;
  private final IWorkbookService m_workbookService;
  private final IUrlProvider m_urlProvider;
  /**
   * Supplies the thumbnail and snapshot files. Either may be null, and a null file means that
   * attachment is left out.
   */
  private final CommentingMentionUserNotificationHelper m_commentingNotificationHelper;

  @Autowired
  CommentingMentionUserNotificationEmailFormatter(
      final ICommentingService commentingService,
      final IAuthorizationService authorizationService,
      final IWorkbookService workbookService,
      final IUrlProvider viewUrlProvider,
      final CommentingMentionUserNotificationHelper commentingMentionUserNotificationHelper) {
    m_commentingService = commentingService;
    m_authorizationService = authorizationService;
    m_workbookService = workbookService;
    m_urlProvider = viewUrlProvider;
    m_commentingNotificationHelper = commentingMentionUserNotificationHelper;
  }

  /**
   * Returns the same type string that CommentingMentionUserNotificationContentResolver returns
   * from getNotificationTypes.
   */
  @Override
  public String getNotificationType() {
    return "commenting_mention";
  }

  @Override
  public EmailContentTemplate getContentTemplates(final UserNotification userNotification) {
    final IAuthenticatedUser authUser =
        m_authorizationService.getAuthenticatedServiceProcessUser(userNotification.getTargetSiteId());

    // The notification's subject id is used as the comment id. The comment's getCommentableId is
    // then used as a view id.
    final IComment comment =
        m_commentingService.getComment(authUser, userNotification.getSubject().getId());
    // Used only as the attachments' display name. getSharedContext fetches the same view again to
    // build its URL.
    final String viewName = m_workbookService.getView(authUser, comment.getCommentableId()).getName();

    final EmailContentTemplate.Builder contentTemplateBuilder = EmailContentTemplate.builder();

    // Add view thumbnail if it exists.
    final File viewThumbnail = m_commentingNotificationHelper.getViewThumbnail(authUser, comment);
    // A missing thumbnail only leaves out the attachment, and the email is still built.
    if (viewThumbnail != null) {
      m_logger.info(
          "{}={} {}={} {}={} {}={}",
          LogVocabulary.Message,
          "viewThumbnail found for usernotification",
          LogVocabulary.NotificationId,
          userNotification.getLuid(),
          LogVocabulary.NotificationType,
          userNotification.getNotificationType(),
          LogVocabulary.SubjectId,
          userNotification.getSubject().getId());
      final EmailAttachment viewThumbnailAttachment =
          EmailAttachment.png(viewThumbnail, viewName);
      contentTemplateBuilder.putEmailAttachment("viewThumbnail", viewThumbnailAttachment);
    }

    // Add vizSnapshot if it exists.
    final File vizSnapshotFile = m_commentingNotificationHelper.getVizSnapshot(authUser, comment);
    // This null check also sets showVizSnapshot below, so the template context records whether the
    // snapshot is present. No matching flag is passed for the thumbnail.
    if (vizSnapshotFile != null) {
      m_logger.info(
          "{}={} {}={} {}={} {}={}",
          LogVocabulary.Message,
          "vizSnapshotFile found for usernotification",
          LogVocabulary.NotificationId,
          userNotification.getLuid(),
          LogVocabulary.NotificationType,
          userNotification.getNotificationType(),
          LogVocabulary.SubjectId,
          userNotification.getSubject().getId());
      final EmailAttachment vizSnapshotAttachment =
          EmailAttachment.png(vizSnapshotFile, viewName);
      contentTemplateBuilder.putEmailAttachment("vizSnapshot", vizSnapshotAttachment);
    }

    // A FreeMarker expression that is evaluated later, not here. It passes the content's viewName
    // into the localized subject string.
    final String subjectTemplate =
        "${_localizedStrings.get('commentingMentions.notification.subject', _content['viewName'])}";
    // Both email bodies come from the named template resources and share one context map.
    contentTemplateBuilder
        .withSubjectTemplate(subjectTemplate)
        .withHtmlEmailTemplate(
            getResource("emailTemplates/commentingMentionNotificationTemplate.html.ftl"))
        .withTextEmailTemplate(
            getResource("emailTemplates/commentingMentionNotificationTemplate.text.ftl"))
        .withTemplateContext(
            getSharedContext(
                authUser, userNotification, comment, vizSnapshotFile != null));
    return contentTemplateBuilder.build();
  }

  /**
   * Returns an immutable map. ImmutableMap rejects null values, so a null view URL or event time
   * would throw here.
   */
  private Map<String, Object> getSharedContext(
      final IAuthenticatedUser serviceUser,
      final UserNotification notification,
      final IComment comment,
      final boolean showVizSnapshot) {
    final IView view = m_workbookService.getView(serviceUser, comment.getCommentableId());
    final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
    // The second argument to getViewUrl is passed as null. commentDate is the notification's event
    // time, not a time read from the comment.
    builder
        .put("viewUrl", m_urlProvider.getViewUrl(view, null))
        .put("commentDate", notification.getEventTime())
        .put("showVizSnapshot", showVizSnapshot);
    return builder.build();
  }
}
