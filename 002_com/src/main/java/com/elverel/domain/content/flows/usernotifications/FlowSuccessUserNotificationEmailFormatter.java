/*
 * Builds the email for flow-succeeded user notifications. getContentTemplates gathers a subject
 * template, HTML and text template resources, a context map of site, flow, sender and optional
 * datasource URLs, and an optional file attachment into one EmailContentTemplate.
 * getRecipientSpecificTemplateContext adds a subscription URL for each recipient. Every URL joins
 * the canonical prefix read from app config with the target site's URL namespace. Content fields
 * are read by the keys in FlowUserNotificationConstants.
 */
package com.elverel.domain.content.flows.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.observers.FlowUserNotificationsEventTypes;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailAttachment;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.models.UserNotificationContent;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowSuccessUserNotificationEmailFormatter implements IUserNotificationEmailFormatter {
    /**
     * Resource names passed to getResource. The HTML and text bodies come from separate templates
     * but share one template context.
     */
    private static final String HTML_TEMPLATE = "flowSuccessNotificationTemplate.html.ftl";
    private static final String TEXT_TEMPLATE = "flowSuccessNotificationTemplate.text.ftl";

    /**
     * Set once by the constructor. m_app supplies the canonical URL prefix for every URL built
     * here.
     */
    private IAppConfig m_app;
    private IAuthorizationService m_authorizationService;
    private ISiteService m_siteService;
    private IUserService m_userService;

    @Autowired
    public FlowSuccessUserNotificationEmailFormatter(
            final IAppConfig app,
            final IAuthorizationService authorizationService,
            final ISiteService siteService,
            final IUserService userService) {
        m_app = app;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_userService = userService;
    }

    @Override
    public String getNotificationType() {
        // Links this formatter to notifications whose type string equals FLOW_SUCCEEDED.
        return FlowUserNotificationsEventTypes.FLOW_SUCCEEDED.toString();
    }

    @Override
    public EmailContentTemplate getContentTemplates(UserNotification userNotification) {
        UserNotificationContent content = userNotification.getContent();
        EmailContentTemplate.Builder contentTemplateBuilder = EmailContentTemplate.builder();
        // The subject comes from the notification content and the shared context comes from
        // getUrls, so a failed site lookup in getUrls stops the whole template from being built.
        contentTemplateBuilder
            .withSubjectTemplate(getSubjectTemplate(content))
            .withHtmlEmailTemplate(getResource(HTML_TEMPLATE))
            .withTextEmailTemplate(getResource(TEXT_TEMPLATE))
            .withTemplateContext(getUrls(userNotification));

        // The attachment is stored under the fixed key ATTACHMENT_FILE_NAME, so a notification
        // carries at most one flow attachment.
        Optional<EmailAttachment> optionalAttachment = getEmailAttachment(content);
        optionalAttachment.ifPresent(attachment ->
            contentTemplateBuilder.putEmailAttachment(FlowUserNotificationConstants.ATTACHMENT_FILE_NAME, attachment));
        return contentTemplateBuilder.build();
    }

    private Map<String, Object> getUrls(UserNotification userNotification) {
        ImmutableMap.Builder<String, Object> sharedContextBuilder = ImmutableMap.builder();

        // The site is looked up as the service process user of the target site, not as any
        // recipient.
        IAuthenticatedUser authUser =
            m_authorizationService.getAuthenticatedServiceProcessUser(userNotification.getTargetSiteId());
        ISite site = m_siteService.getSite(authUser, userNotification.getTargetSiteId());
        String siteUrl = UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace());
        // The flow URL uses the notification subject's id, which the generator sets to the flow's
        // id.
        String objectUrl = UrlHelper.getFlowUrl(getVizportalUrlPrefix(), site.getUrlNamespace(),
            userNotification.getSubject().getId());
        UserNotificationContent content = userNotification.getContent();
        String senderUrl =
            UrlHelper.getUserUrl(getVizportalUrlPrefix(), site.getUrlNamespace(),
                content.getString(FlowUserNotificationConstants.SENDER_QUALIFIED_NAME));

        // getInt runs only after this check, so the datasourceUrl key is present only for
        // notifications that carry a data connection id. Templates must handle the case where it
        // is missing.
        if (content.getIntFields().containsKey(FlowUserNotificationConstants.DATA_CONNECTION_ID)) {
            String datasourceUrl =
                UrlHelper.getDatasourceUrl(getVizportalUrlPrefix(), site.getUrlNamespace(),
                    content.getInt(FlowUserNotificationConstants.DATA_CONNECTION_ID));
            sharedContextBuilder.put("datasourceUrl", datasourceUrl);
        }

        sharedContextBuilder.put("siteUrl", siteUrl);
        sharedContextBuilder.put("objectUrl", objectUrl);
        sharedContextBuilder.put("senderUrl", senderUrl);
        // A Guava ImmutableMap builder rejects null values and duplicate keys, so a null URL here
        // would make build() throw.
        return sharedContextBuilder.build();
    }

    private String getSubjectTemplate(final UserNotificationContent content) {
        String subject = content.getString(FlowUserNotificationConstants.SUBJECT);
        // A null or empty subject falls back to a template expression. After concatenation it
        // reads ${_localizedStrings.get('backgrounder.notification.flowrun.success.subject')},
        // which is resolved when the template is rendered.
        return ((subject == null) || subject.equals("")) ? "${_localizedStrings" + ".get('backgrounder.notification" +
                ".flowrun.success" + ".subject')}" : subject;
    }

    private String getVizportalUrlPrefix() {
        // The prefix is re-read from config on each call, and each URL builder calls this method
        // again.
        return m_app.getString("svcmonitor.notification.smtp.canonical_url");
    }

    @Override
    public Map<String, Object> getRecipientSpecificTemplateContext(final UserNotification userNotification,
        final int recipientUserId) {
        Map<String, Object> result = new HashMap<>();
        // Unlike getUrls, this looks up the site without an authenticated user.
        ISite site = m_siteService.getSite(userNotification.getTargetSiteId());
        String fullyQualifiedName = m_userService.getFullyQualifiedName(recipientUserId);
        // Per-recipient values are put under a key starting with an underscore, so they sit apart
        // from the shared keys built by getUrls.
        result.put("_userSubscriptionUrl", getUserSubscriptionUrl(site, fullyQualifiedName));
        return result;
    }

    private String getUserSubscriptionUrl(final ISite site, final String fullyQualifiedName) {
        return UrlHelper.getUserSubscriptionUrl(getVizportalUrlPrefix(), site.getUrlNamespace(),
            fullyQualifiedName);
    }

    private Optional<EmailAttachment> getEmailAttachment(UserNotificationContent content) {
        String attachmentFilePath = content.getString(FlowUserNotificationConstants.ATTACHMENT_PATH);
        // Only a null path means no attachment. An empty or other non-null path still goes on to
        // build one.
        if (attachmentFilePath == null) {
            return Optional.empty();
        }
        File attachmentFile = new File(attachmentFilePath);
        EmailAttachment.Builder emailAttachmentBuilder = EmailAttachment.builder();

        emailAttachmentBuilder
            .withName(Paths.get(attachmentFilePath).getFileName().toString())
            .withMimeType(content.getString(FlowUserNotificationConstants.ATTACHMENT_FORMAT))
            .withFile(attachmentFile)
            .withInline(false);

        return Optional.ofNullable(emailAttachmentBuilder.build());
    }
}
