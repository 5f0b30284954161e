/*
 * Turns a sharing notification into Slack content by pairing one SlackMessage with a context map
 * for the text template. The context comes from looking up the sender through the service process
 * user, escaping the sender name and share message for Slack, and asking the sharing service for a
 * share URL. That URL carries the notification's context parameters plus a marker that the link
 * came from Slack. The message side adds at most the first attachment and names the text template
 * resource. The two halves share no state, so their order in getContentTemplates does not matter.
 */
package com.elverel.domain.content.sharing.notifications;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.sharing.ISharingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.IUserNotificationSlackFormatter;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackAttachment;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackContentTemplates;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackMessage;
import com.elverel.domain.usernotifications.models.Attachment;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.TemplateUtils;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SharingUserNotificationSlackFormatter implements IUserNotificationSlackFormatter
{

    /**
     * Injected once by the constructor and only read afterwards; the authorization service
     * supplies the service process users that the user and sharing lookups act as.
     */
    private IAuthorizationService m_authorizationService;
    private IUserService m_userService;
    private ISharingService m_sharingService;

    /**
     * Classpath path of the Slack text template, loaded through getResource when the message is
     * built; the context keys put in getTemplateContext are what it can refer to.
     */
    private static final String SHARING_NOTIFICATION_TEXT_TEMPLATE =
            "slackTemplates/sharingNotificationTextMessageTemplate.text.ftl";

    @Autowired
    public SharingUserNotificationSlackFormatter(final IAuthorizationService authorizationService,
    final IUserService userService,
    final ISharingService sharingService)
    {
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_sharingService = sharingService;
    }

    public String getNotificationType()
    {
        return "sharing";
    }

    @Override
    public SlackContentTemplates getContentTemplates(final UserNotification userNotification)
    {
        // The context and the message are built independently from the same notification and then
        // combined, with the single message wrapped in an immutable one-element list.
        final Map<String, Object> templateContext = getTemplateContext(userNotification);
        final SlackMessage slackMessage = buildSlackMessage(userNotification);
        return SlackContentTemplates.builder()
        .withSlackMessages(Collections.singletonList(slackMessage))
        .withTemplateContext(templateContext)
        .build();
    }

    /**
     * Builds the template variables from the sender, the subject entity and the notification's
     * string content. The notification must carry a sender id, a subject whose type is known to
     * SharingUserNotificationUtils, and a contentName field, or a lookup here fails.
     */
    private Map<String, Object> getTemplateContext(final UserNotification userNotification)
    {
        // sender user
        final Integer senderId = userNotification.getSenderUserId().get();
        // The sender is read as the service process user rather than as the recipient; visibility
        // failures are routed through CheckedExceptionHandler instead of being declared.
        final IUser sender = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                                                                                 m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(),
                                                                                                            senderId));
        final String senderFriendlyName =
                TemplateUtils.getSlackEscapedString(sender.getSystemUser().getFriendlyName());

        // resolve shareables to get requisite content
        final TableauEntity tableauEntity = userNotification.getSubject();
        // Maps the entity type to its share string, for example CUSTOMIZED_VIEW to
        // "customizedview"; an unmapped type throws InvalidParameterException before any URL is
        // built. Not final, because it is rewritten below.
        String contentType = SharingUserNotificationUtils.getShareContentType(tableauEntity.getType());
        final String contentName = userNotification.getContent().getString("contentName");
        final int contentId = tableauEntity.getId();
        final String shareMessage =
                TemplateUtils.getSlackEscapedString(userNotification.getContent().getString("shareMessage"));

        // get the share URL, marking the link as coming from slack
        final Map<String, String> contextParams = SharingUserNotificationUtils.getContextParams(userNotification);
        // The URL lookup uses the service process user of the notification's target site, unlike
        // the site-less service user used for the sender lookup.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(userNotification.getTargetSiteId());
        // contextParams is a new HashMap from getContextParams, so adding the Slack marker leaves
        // the notification content unchanged; it must be added before getShareUrl so the link
        // carries it.
        contextParams.put("linkFromSlack", "sharing");
        final String contentNameWithUrl =
                TemplateUtils.getBoldEscapedSlackTemplateUrl(m_sharingService.getShareUrl(serviceProcessUser,
                                                                                      contentType,
                                                                                      contentId,
                                                                                      contextParams,
                                                                                      false),
                                                             contentName);
        // Runs only after the share URL is built, so the URL still uses "customizedview" while the
        // message text shows a customized view simply as "view".
        if (contentType.equalsIgnoreCase("customizedview"))
        {
            contentType = "view";
        }

        // ImmutableMap rejects null values, so any of these entries being null, such as a missing
        // shareMessage after escaping, makes build fail.
        final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        builder.put("contentNameWithUrl", contentNameWithUrl)
        .put("siteId", userNotification.getTargetSiteId())
        .put("senderUserId", senderId)
        .put("contentType", contentType)
        .put("shareMessage", shareMessage)
        .put("senderFriendlyName", senderFriendlyName);

        return builder.build();
    }

    /**
     * Only the first attachment, if any, becomes a Slack attachment; an empty list yields a
     * text-only message.
     */
    private SlackMessage buildSlackMessage(final UserNotification userNotification)
    {
        final Attachment attachment = userNotification.getAttachments().isEmpty() ? null : userNotification.getAttachments().get(0);
        final SlackMessage.Builder slackMessageBuilder = SlackMessage.builder();
        if (attachment != null)
        {
            final SlackAttachment slackAttachment = SlackAttachment.builder()
            .withAttachment(attachment)
            .withName(userNotification.getContent().getString("contentName"))
            .withMimeType(attachment.getMimeType())
            .build();
            slackMessageBuilder.withSlackAttachment(slackAttachment);
        }

        slackMessageBuilder.withTextMessageTemplate(getResource(SHARING_NOTIFICATION_TEXT_TEMPLATE));
        return slackMessageBuilder.build();
    }
}
