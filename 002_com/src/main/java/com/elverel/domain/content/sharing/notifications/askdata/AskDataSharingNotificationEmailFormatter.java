/*
 * Formats ask data sharing notifications as emails. getContentTemplates builds the part shared by
 * all recipients: share message, inline snapshot, URL tagged with the email origin, sender email,
 * subject expression and template paths. getRecipientSpecificTemplateContext then adds, for each
 * recipient, a contentType string localized to that recipient's language and locale. The subject
 * expression depends on that contentType value, so both contexts are needed to render the subject.
 * Sender and recipient are resolved through service process users from the authorization service.
 */
package com.elverel.domain.content.sharing.notifications.askdata;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailAttachment;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.models.Attachment;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Defines how {@link UserNotification}s for ask data notifications, are formatted into actual emails
 * to be delivered to recipients. Depends largely on templates to do the heavy lifting.
 */
@Component
public class AskDataSharingNotificationEmailFormatter implements IUserNotificationEmailFormatter
{
    /**
     * Injected dependencies that are only read: authorization gives service users and
     * impersonation, the user service gives users and their language settings, and localized
     * strings gives the translated labels.
     */
    private final IAuthorizationService m_authorizationService;

    private final IUserService m_userService;

    private final ILocalizedStrings m_localizedStrings;

    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    AskDataSharingNotificationEmailFormatter(final IAuthorizationService authorizationService,
    final ILocalizedStrings localizedStrings,
    final IUserService userService)
    {
        m_authorizationService = authorizationService;
        m_localizedStrings = localizedStrings;
        m_userService = userService;
    }

    @Override
    public String getNotificationType()
    {
        return AskDataSharingNotificationConstants.NOTIFICATION_TYPE;
    }

    @Override
    public EmailContentTemplate getContentTemplates(final UserNotification userNotification)
    {
        final Map<String, String> stringMap = userNotification.getContent().getStringFields();
        final EmailContentTemplate.Builder contentTemplateBuilder = EmailContentTemplate.builder();
        final ImmutableMap.Builder<String, Object> sharedContextBuilder = ImmutableMap.builder();
        // The share message must be present, even if empty; a missing field would fail on isEmpty,
        // and an empty one hides the message block through showShareContentMessage.
        final String shareMessage = stringMap.get(AskDataSharingNotificationConstants.SHARE_MESSAGE);
        sharedContextBuilder.put("shareContentMessage", shareMessage);
        sharedContextBuilder.put("showShareContentMessage", !shareMessage.isEmpty());

        final List<Attachment> attachments = userNotification.getAttachments();
        // showVizSnapshot is set in both branches, so the templates can always read it; only the
        // first attachment is used, inline under the name "viewThumbnail" with its own file name.
        if (!attachments.isEmpty())
        {
            m_logger.info("{}={} {}={} {}={} {}={}", LogVocabulary.Message, "Building email attachment for user notification", LogVocabulary.NotificationId,
                          userNotification.getLuid(), LogVocabulary.NotificationType, userNotification.getNotificationType(), LogVocabulary.SubjectId,
                          userNotification.getSubject().getId());

            final Attachment attachment = attachments.get(0);
            final EmailAttachment emailAttachment = EmailAttachment.builder()
            .withAttachment(attachment)
            .withName(attachment.getName())
            .withMimeType(attachment.getMimeType())
            .withInline(true)
            .build();

            contentTemplateBuilder.putEmailAttachment("viewThumbnail", emailAttachment);
            sharedContextBuilder.put("showVizSnapshot", true);
        }
        else
        {
            sharedContextBuilder.put("showVizSnapshot", false);
        }

        // The same stored URL as the resolver uses, tagged here with the origin "email".
        final String url = AskDataSharingNotificationUtils.appendOriginToUrl(stringMap.get(AskDataSharingNotificationConstants.URL_KEY), AskDataSharingNotificationConstants.NotificationType.EMAIL);

        sharedContextBuilder.put("objectUrl", url);
        // The sender id is cast to Integer before lookup; the result is either empty or "
        // (address)", ready to follow a name.
        sharedContextBuilder.put("senderEmail", getFormattedEmail((Integer) userNotification.getSenderUserId().get()));
        // Passes the localization key itself, not translated text, for the template to resolve.
        sharedContextBuilder.put("promptContentType", AskDataSharingNotificationConstants.ASK_DATA_VISUALIZATION_LOCALIZATION_KEY);
        sharedContextBuilder.put("showMetricSlogan", false);

        return contentTemplateBuilder.withSubjectTemplate(AskDataSharingNotificationConstants.SUBJECT_TEMPLATE)
        .withHtmlEmailTemplate(getResource(AskDataSharingNotificationConstants.HTML_TEMPLATE_PATH))
        .withTextEmailTemplate(getResource(AskDataSharingNotificationConstants.TEXT_TEMPLATE_PATH))
        .withTemplateContext(sharedContextBuilder.build())
        .build();
    }

    @Override

    public Map<String, Object> getRecipientSpecificTemplateContext(final UserNotification notification, final int recipientId)
    {

        // Impersonates the recipient on the target site so that the language and locale read below
        // belong to that recipient.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(notification.getTargetSiteId());
        final IAuthenticatedUser authenticatedRecipient = m_authorizationService.impersonateUser(serviceProcessUser, recipientId);

        final SystemUserId recipientSystemUserId = authenticatedRecipient.getUser().getSystemUser().getSystemUserId();
        final LanguageCode recipientLanguage = new LanguageCode(m_userService.getLanguageForSystemUser(recipientSystemUserId));
        final Locale recipientLocale = new Locale(m_userService.getLocaleForSystemUser(recipientSystemUserId));

        final String askDataTitle = m_localizedStrings.get(AskDataSharingNotificationConstants.ASK_DATA_LOCALIZATION_KEY, recipientLanguage);
        final String visualizationType = m_localizedStrings.get(AskDataSharingNotificationConstants.VISUALIZATION_LOCALIZATION_KEY, recipientLanguage);
        // Lowercases the visualization label with the recipient's locale, so locale-specific
        // casing rules apply to that language.
        final String askDataTitleWithCaseRref = visualizationType.toLowerCase(recipientLocale);

        // For example, labels "Ask Data" and "Visualization" give "Ask Data visualization", the
        // contentType used in the subject and templates.
        final String contentType = formatFullContentType(askDataTitle, askDataTitleWithCaseRref);

        final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        builder.put("contentType", contentType);
        return builder.build();
    }

    private String getFormattedEmail(final Integer senderUserId)
    {
        final IUser sender = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                                                                                 m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(), senderUserId));

        final String senderEmail = sender.getEmail();

        // A null or empty address gives an empty string, so the template shows no empty
        // parentheses.
        return (senderEmail != null && !senderEmail.isEmpty()) ? formatEmail(senderEmail) : "";
    }

    private String formatEmail(final String email)
    {
        return " (" + email + ")";
    }

    private String formatFullContentType(final String translatedAskDataTitle, final String translatedRefVisualizationType)
    {
        return translatedAskDataTitle + " " + translatedRefVisualizationType;
    }
}
