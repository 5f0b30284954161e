/*
 * Builds the email for "sharing" notifications in two layers. getContentTemplates works as the
 * target site's service process user and collects the values shared by all recipients: the share
 * link, the optional share message, an inline thumbnail from the first attachment, the sender's
 * email suffix and display flags. It pairs them with a subject template and the HTML and text
 * template resources. getRecipientSpecificTemplateContext adds only "contentType", the content
 * type name localized and lowercased for one recipient, which the subject template reads.
 */
package com.elverel.domain.content.sharing.notifications;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.sharing.ISharingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailAttachment;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.models.Attachment;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.UserNotification;

import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SharingUserNotificationEmailFormatter implements IUserNotificationEmailFormatter {
    /**
     * Supplies both the site-scoped and the unscoped service process users, and impersonates
     * recipients.
     */
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final ISharingService m_sharingService;
    /**
     * Resolves "content_type.*" keys in each recipient's language.
     */
    private final ILocalizedStrings m_localizedStrings;
    /**
     * Resource paths passed to getResource when the HTML and text templates are assembled.
     */
    private static String s_htmlTemplate = "emailTemplates/namedSharingNotificationTemplate.html.ftl";
    private static String s_textTemplate = "emailTemplates/namedSharingNotificationTemplate.text.ftl";

    @Autowired
    SharingUserNotificationEmailFormatter(IAuthorizationService authorizationService, ILocalizedStrings localizedStrings, IUserService userService, ISharingService sharingService) {
        m_authorizationService = authorizationService;
        m_localizedStrings = localizedStrings;
        m_userService = userService;
        m_sharingService = sharingService;
    }

    @Override
    public String getNotificationType() {
        return "sharing";
    }

    @Override
    public EmailContentTemplate getContentTemplates(UserNotification userNotification) {
        // Runs as the target site's process user, so the share link is resolved in the
        // notification's site.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(userNotification.getTargetSiteId());

        TableauEntity tableauEntity = userNotification.getSubject();
        Integer contentId = tableauEntity.getId();
        String shareContentType = SharingUserNotificationUtils.getShareContentType(tableauEntity.getType());

        Map<String, String> stringFields = userNotification.getContent().getStringFields();

        Map<String, String> contextParams = SharingUserNotificationUtils.getContextParams(userNotification);
        // Unlike the in-app resolver, this call passes the notification's context params and
        // false.
        String shareUrl = m_sharingService.getShareUrl(authUser, shareContentType, contentId, contextParams, false);

        EmailContentTemplate.Builder contentTemplateBuilder = EmailContentTemplate.builder();
        ImmutableMap.Builder<String, Object> sharedContextBuilder = ImmutableMap.builder();

        // An empty stored message is treated like a missing one: the template gets "" and
        // showShareContentMessage false.
        if (stringFields.containsKey("shareMessage") && !stringFields.get("shareMessage").isEmpty()) {
            sharedContextBuilder.put("shareContentMessage", stringFields.get("shareMessage"));
            sharedContextBuilder.put("showShareContentMessage", true);
        } else {
            sharedContextBuilder.put("shareContentMessage", "");
            sharedContextBuilder.put("showShareContentMessage", false);
        }
        // Only index 0 is used, registered inline under the key "viewThumbnail"; any further
        // attachments are not added here.
        if (!userNotification.getAttachments().isEmpty()) {
            // The first attachment is the viz, sent as an inline thumbnail
            Attachment attachment = userNotification.getAttachments().get(0);
            EmailAttachment emailAttachment = EmailAttachment.builder().withAttachment(attachment).withName(attachment.getName()).withMimeType(attachment.getMimeType()).withInline(true).build();
            sharedContextBuilder.put("showVizSnapshot", true);
            contentTemplateBuilder.putEmailAttachment("viewThumbnail", emailAttachment);
        } else {
            sharedContextBuilder.put("showVizSnapshot", false);
        }

        // Customized views are presented as views: "customizedview" gives "content_type.view",
        // while "Metric" gives "content_type.metric". The key goes into the shared context
        // unlocalized as promptContentType.
        String cvReplacedContentType = shareContentType.equalsIgnoreCase("customizedview") ? "view" : shareContentType;
        String promptContentType = "content_type." + cvReplacedContentType.toLowerCase(); // Specific content type for different locale

        // Requires the notification to carry a sender id, because get() is called without a
        // presence check.
        Integer senderUserId = userNotification.getSenderUserId().get();
        // The sender is looked up as the process user not tied to a site, unlike authUser above.
        IUser senderUser = CheckedExceptionHandler.wrapUserVisibilityException(() ->  m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(), senderUserId));

        String senderEmail = senderUser.getEmail();
        // Turns the address into a suffix for the sender's name: a value e becomes " (e)", and
        // null or empty becomes "".
        senderEmail = (senderEmail == null || senderEmail.isEmpty() ? "" : " (" + senderEmail + ")");

        sharedContextBuilder.put("promptContentType", promptContentType);
        sharedContextBuilder.put("senderEmail", senderEmail);
        sharedContextBuilder.put("objectUrl", shareUrl);
        // The "metric" comparison ignores case, so "Metric" also sets showMetricSlogan to true.
        if (shareContentType.equalsIgnoreCase("metric")) {
            sharedContextBuilder.put("showMetricSlogan", true);
        } else {
            sharedContextBuilder.put("showMetricSlogan", false);
        }

        // The subject reads contentType, which only getRecipientSpecificTemplateContext provides,
        // so each recipient sees the type name in their own language. contentName comes from the
        // notification's content map, and the underscore-prefixed values are not set in this
        // class.
        contentTemplateBuilder.withSubjectTemplate("${_localizedStrings.get('namedSharing.notification.subject', _senderFriendlyName, contentType, _content['contentName'])}")
                .withHtmlEmailTemplate(getResource(s_htmlTemplate))
                .withTextEmailTemplate(getResource(s_textTemplate));

        contentTemplateBuilder.withTemplateContext(sharedContextBuilder.build());
        return contentTemplateBuilder.build();
    }

    /**
     * Impersonates the recipient within the target site to read their system user's language and
     * locale. It localizes the content-type key with the language, then lowercases the result
     * under that locale, so case rules follow the recipient.
     */
    @Override
    public Map<String, Object> getRecipientSpecificTemplateContext(UserNotification notification, int recipientId) {
        IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(notification.getTargetSiteId());
        IAuthenticatedUser recipient = m_authorizationService.impersonateUser(processUser, recipientId);
        SystemUserId systemUser = recipient.getUser().getSystemUser().getSystemUserId();
        LanguageCode languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(systemUser));
        // The locale string is passed as the single language argument of Locale.
        Locale localeCode = new Locale(m_userService.getLocaleForSystemUser(recipient.getUser().getSystemUser().getSystemUserId()));

        TableauEntity tableauEntity = notification.getSubject();
        String shareContentType = SharingUserNotificationUtils.getShareContentType(tableauEntity.getType());
        // Uses the same customized-view-to-view mapping as getContentTemplates, so the subject and
        // the body name the same type.
        String cvReplacedContentType = shareContentType.equalsIgnoreCase("customizedview") ? "view" : shareContentType;
        String cvReplacedContentTypeName = m_localizedStrings.get("content_type." + cvReplacedContentType.toLowerCase(), languageCode);

        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        builder.put("contentType", cvReplacedContentTypeName.toLowerCase(localeCode));
        return builder.build();
    }
}
