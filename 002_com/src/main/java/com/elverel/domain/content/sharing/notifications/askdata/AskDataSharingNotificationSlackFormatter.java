/*
 * Renders "ask-data-sharing" notifications for Slack. getContentTemplates pairs one Slack message,
 * which holds the text template and at most one attachment, with a template context map. The
 * context comes from looking up the sender and escaping the stored string fields for Slack. The
 * link gets a Slack origin parameter before it is rendered.
 */
package com.elverel.domain.content.sharing.notifications.askdata;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.IUserNotificationSlackFormatter;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackAttachment;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackContentTemplates;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackMessage;
import com.elverel.domain.usernotifications.models.Attachment;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.TemplateUtils;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Slack formatter for Ask Data Sharing notifications
 */
@Component
public class AskDataSharingNotificationSlackFormatter implements IUserNotificationSlackFormatter {

  /** The sharing notification text template path */
  private static final String SHARING_NOTIFICATION_TEXT_TEMPLATE = "slackTemplates/askDataSharingNotificationTextMessageTemplate.text.ftl";
  private IAuthorizationService m_authorizationService;
  private IUserService m_userService;

  @Autowired
  public AskDataSharingNotificationSlackFormatter(IAuthorizationService authorizationService,
                                                  IUserService userService) {
    m_authorizationService = authorizationService;
    m_userService = userService;
  }

  @Override
  public String getNotificationType() {
    return "ask-data-sharing";
  }

  @Override
  public SlackContentTemplates getContentTemplates(UserNotification userNotification) {
    SlackMessage slackMessage = buildSlackMessage(userNotification);
    Map<String, Object> templateContext = getTemplateContext(userNotification);
    return SlackContentTemplates.builder()
        .withSlackMessages(Collections.singletonList(slackMessage))
        .withTemplateContext(templateContext)
        .build();
  }

  private SlackMessage buildSlackMessage(UserNotification userNotification) {
    // Only the first attachment is used, and any further attachments on the notification are
    // ignored.
    Attachment attachment = userNotification.getAttachments().isEmpty() ? null : userNotification.getAttachments().get(0);
    SlackMessage.Builder slackMessageBuilder = SlackMessage.builder();

    // If there is an attachment associated with this notification, add it
    if (attachment != null) {
      // The attachment is named after the possibly truncated contentName, and the MIME type is
      // copied from the stored attachment.
      SlackAttachment slackAttachment = SlackAttachment.builder()
          .withAttachment(attachment)
          .withName(userNotification.getContent().getString("contentName"))
          .withMimeType(attachment.getMimeType())
          .build();
      slackMessageBuilder.withSlackAttachment(slackAttachment);
    }

    slackMessageBuilder.withTextMessageTemplate(getResource(SHARING_NOTIFICATION_TEXT_TEMPLATE));

    return slackMessageBuilder.build();
  }

  private Map<String, Object> getTemplateContext(UserNotification userNotification) {
    // Optional.get throws if no sender is set; the generator in this package always sets a sender
    // id.
    Integer senderId = userNotification.getSenderUserId().get();
    // The sender lookup runs as the service process user, not as the recipient.
    IUser sender = CheckedExceptionHandler.wrapUserVisibilityException(() ->
        m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(), senderId));
    // The friendly name is escaped because it is inserted into Slack markup.
    String senderFriendlyName = TemplateUtils.getSlackEscapedString(sender.getSystemUser().getFriendlyName());

    Map<String, String> stringFields = userNotification.getContent().getStringFields();
    // Tags the link with the Slack origin before it is placed in the bold link text.
    String url = AskDataSharingNotificationUtils.appendOriginToUrl(stringFields.get("URL"),
        AskDataSharingNotificationConstants.NotificationType.SLACK);
    String contentName = stringFields.get("contentName");
    // The link text is the truncated contentName, not the full NLG string.
    String nlgWithUrl = TemplateUtils.getBoldEscapedSlackTemplateUrl(url, contentName);
    // The message was stored unescaped by the generator, so escaping happens here, once, at render
    // time.
    String shareMessage = TemplateUtils.getSlackEscapedString(stringFields.get("shareMessage"));

    ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
    // ImmutableMap's builder rejects null values, so each value here must be present or building
    // the context throws.
    builder.put("siteId", userNotification.getTargetSiteId())
        .put("senderUserId", senderId)
        .put("senderFriendlyName", senderFriendlyName)
        .put("nlgWithUrl", nlgWithUrl)
        .put("shareMessage", shareMessage);

    return builder.build();
  }
}
