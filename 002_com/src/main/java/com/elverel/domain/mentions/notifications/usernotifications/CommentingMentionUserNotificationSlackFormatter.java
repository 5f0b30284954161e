/*
 * Turns a stored commenting-mention notification into Slack content. getContentTemplates reloads
 * the comment and its view as the target site's service-process user, then picks an image
 * attachment through the notification helper. It pairs a single text-template message with a
 * context map. getSharedContext reads the workbook name and comment text saved in the
 * notification's content by the generator, builds a view link with comment and telemetry
 * parameters, and looks up the sender's friendly name. The string values are Slack-escaped before
 * going into the map.
 */
package com.elverel.domain.mentions.notifications.usernotifications;

import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.COMMENTING_MENTION_SLACK_NOTIFICATION_TEXT_TEMPLATE_FTL;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.COMMENT_TEXT;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.SENDER_FRIENDLY_NAME;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.SENDER_USER_ID;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.SITE_ID;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.VIEW_NAME_WITH_URL;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.WORKBOOK_NAME;
import static com.elverel.domain.mentions.notifications.usernotifications.Constants.NOTIFICATION_TYPE;
import static com.elverel.domain.mentions.notifications.usernotifications.Constants.TELEMETRY_COMMENTING_NOTIFICATION_TYPE;
import static com.elverel.domain.mentions.notifications.usernotifications.Constants.TELEMETRY_SLACK_URL_PARAM_KEY;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.commenting.service.ICommentingService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.IUserNotificationSlackFormatter;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackAttachment;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackContentTemplates;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackMessage;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.TemplateUtils;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Formats a commenting mention user notification to a Slack message. Take the SlackMessage template defined in
 * /resources/slackTemplates/commentingMentionSlackNotificationTextMessageTemplate.text.ftl and pass a viewNameWithUrl and a
 * workbookName to populate it.
 *
 */
@Component
public class CommentingMentionUserNotificationSlackFormatter implements IUserNotificationSlackFormatter {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final ICommentingService m_commentingService;
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;
    private final IUrlProvider m_urlProvider;
    private final IUserService m_userService;
    /**
     * Supplies the viz snapshot or view thumbnail files used as the message attachment.
     */
    private final CommentingMentionUserNotificationHelper m_commentingNotificationHelper;

    @Autowired
    public CommentingMentionUserNotificationSlackFormatter(final ICommentingService commentingService,
            final IAuthorizationService authorizationService, final IWorkbookService workbookService,
            final IUrlProvider urlProvider, final IUserService userService,
            final CommentingMentionUserNotificationHelper commentingNotificationHelper) {
        m_commentingService = commentingService;
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;
        m_urlProvider = urlProvider;
        m_userService = userService;
        m_commentingNotificationHelper = commentingNotificationHelper;
    }

    /**
     * This method specifies the type of the user notification that this formatter can handle.
     */
    @Override
    public String getNotificationType() {
        return NOTIFICATION_TYPE;
    }

    /**
     * Builds the Slack message template, with a viz snapshot or view thumbnail attachment when one is available,
     * together with the context to populate it with.
     */
    @Override
    public SlackContentTemplates getContentTemplates(final UserNotification userNotification) {
        // The service-process user is scoped to the notification's target site. The subject id is
        // the comment id that the generator set as the subject.
        final IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(userNotification.getTargetSiteId());

        final IComment comment = m_commentingService.getComment(authUser, userNotification.getSubject().getId());
        // The commentable id is used as a view id, the same way the generator uses it.
        final IView view = m_workbookService.getView(authUser, comment.getCommentableId());
        final SlackAttachment slackAttachment = getAttachment(view, authUser, comment, userNotification);

        final SlackMessage.Builder slackMessageBuilder = SlackMessage.builder();
        // The attachment is optional. A null from getAttachment leaves the message as text only.
        if (slackAttachment != null) {
            slackMessageBuilder.withSlackAttachment(slackAttachment);
        }

        // The template path comes from the keys class. The one context map below populates it.
        final SlackMessage slackMessage = slackMessageBuilder
                .withTextMessageTemplate(getResource(COMMENTING_MENTION_SLACK_NOTIFICATION_TEXT_TEMPLATE_FTL))
                .build();
        // Exactly one Slack message is returned, sharing the context built from the notification
        // and the freshly loaded view.
        return SlackContentTemplates.builder()
                .withSlackMessages(List.of(slackMessage))
                .withTemplateContext(getSharedContext(userNotification, view))
                .build();
    }

    /**
     * Tries sources in order and returns the first that exists: the comment's first viz snapshot
     * attachment, then the view thumbnail, otherwise null. Either image is sent as a PNG titled
     * with the view name. Each outcome is logged with the notification luid, type and subject id.
     */
    private SlackAttachment getAttachment(final IView view, final IAuthenticatedUser authUser, final IComment comment,
            final UserNotification userNotification) {
        final File vizSnapshotFile = m_commentingNotificationHelper.getVizSnapshot(authUser, comment);
        if (vizSnapshotFile != null) {
            m_logger.info("{}={} {}={} {}={} {}={}",
                    LogVocabulary.Message, "vizSnapshotFile found for usernotification",
                    LogVocabulary.NotificationId, userNotification.getLuid(),
                    LogVocabulary.NotificationType, userNotification.getNotificationType(),
                    LogVocabulary.SubjectId, userNotification.getSubject().getId());
            return SlackAttachment.png(vizSnapshotFile, view.getName());
        }

        // Reached when the comment has no viz snapshot attachment or the snapshot service returned
        // null. The helper returns null rather than throwing if thumbnail generation fails.
        final File viewThumbnail = m_commentingNotificationHelper.getViewThumbnail(authUser, comment);
        if (viewThumbnail != null) {
            m_logger.info("{}={} {}={} {}={} {}={}",
                    LogVocabulary.Message, "viewThumbnail found for usernotification",
                    LogVocabulary.NotificationId, userNotification.getLuid(),
                    LogVocabulary.NotificationType, userNotification.getNotificationType(),
                    LogVocabulary.SubjectId, userNotification.getSubject().getId());
            return SlackAttachment.png(viewThumbnail, view.getName());
        }

        // Not an error for delivery: the caller still sends the text message without an
        // attachment.
        m_logger.warn("{}={} {}={} {}={} {}={}",
                LogVocabulary.Message, "Neither vizSnapshotFile nor viewThumbnail were found for usernotification",
                LogVocabulary.NotificationId, userNotification.getLuid(),
                LogVocabulary.NotificationType, userNotification.getNotificationType(),
                LogVocabulary.SubjectId, userNotification.getSubject().getId());
        return null;
    }

    private Map<String, Object> getSharedContext(final UserNotification userNotification, final IView view) {
        // The workbook name and comment text come from content stored when the notification was
        // generated. The view name and URL, by contrast, are read fresh from the view loaded here.
        final String workbookName = userNotification.getContent().getString(WORKBOOK_NAME);
        final String commentText = userNotification.getContent().getString(COMMENT_TEXT);
        // With the current constants, a view URL U becomes
        // U?:showComments=true&:linkFromSlack=commentingMention. The query string is appended
        // directly, starting with "?".
        final String viewUrlWithCommentingPanel = m_urlProvider.getViewUrl(view, null) +
                "?:showComments=true&:" + TELEMETRY_SLACK_URL_PARAM_KEY + "=" + TELEMETRY_COMMENTING_NOTIFICATION_TYPE;
        // TemplateUtils combines the URL and view name into a bold, escaped Slack link.
        final String viewNameWithUrl = TemplateUtils.getBoldEscapedSlackTemplateUrl(viewUrlWithCommentingPanel, view.getName());

        // Requires the notification to carry a sender id. An empty Optional makes get() throw
        // NoSuchElementException.
        final Integer senderId = userNotification.getSenderUserId().get();
        // The sender is looked up with the site-less getAuthenticatedServiceProcessUser(), unlike
        // the site-scoped user used in getContentTemplates.
        final IUser sender = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(), senderId)
        );
        final String senderFriendlyName = TemplateUtils.getSlackEscapedString(sender.getSystemUser().getFriendlyName());

        // ImmutableMap.Builder throws on null values or duplicate keys, so each value put below
        // must be non-null and each key distinct.
        final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        builder.put(VIEW_NAME_WITH_URL, viewNameWithUrl)
                .put(WORKBOOK_NAME, TemplateUtils.getSlackEscapedString(workbookName))
                .put(COMMENT_TEXT, TemplateUtils.getSlackEscapedString(commentText))
                .put(SITE_ID, userNotification.getTargetSiteId())
                .put(SENDER_USER_ID, senderId)
                .put(SENDER_FRIENDLY_NAME, senderFriendlyName);

        return builder.build();
    }
}
