/*
 * Supplies email templates for notifications of type WebhookDisabled. getContentTemplates builds
 * an EmailContentTemplate with an inline subject template. It loads the HTML and text bodies
 * through getResource from two fixed template paths and attaches a shared context. The subject
 * reads webhookName from the notification content, which the generator fills under WEBHOOK_NAME.
 */
package com.elverel.domain.webhooks.usernotifications.emailFormatters;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.models.UserNotification;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
/**
 * Formatter for formatting user notification email for webhooks disabled events
 */
public class WebhookDisabledUserNotificationEmailFormatter implements IUserNotificationEmailFormatter {
    /**
     * Type string returned by getNotificationType.
     */
    private static final String NOTIFICATION_TYPE = "WebhookDisabled";

    /**
     * Classpath-style paths handed to getResource; the .ftl suffix matches the FreeMarker ${...}
     * syntax used in the subject.
     */
    private String m_htmlTemplate = "emailTemplates/webhookDisabledUserNotificationTemplate.html.ftl";
    private String m_textTemplate = "emailTemplates/webhookDisabledUserNotificationTemplate.text.ftl";

    @Autowired
    public WebhookDisabledUserNotificationEmailFormatter() {
    }

    @Override
    public String getNotificationType() {
        return NOTIFICATION_TYPE;
    }

    @Override
    public EmailContentTemplate getContentTemplates(UserNotification userNotification) {
        EmailContentTemplate.Builder contentTemplateBuilder = EmailContentTemplate.builder();
        ImmutableMap.Builder<String, Object> sharedContextBuilder = ImmutableMap.builder();

        // Looks up the localized subject key with the content's webhookName as its argument; the
        // literal 'webhookName' must stay equal to WEBHOOK_NAME's value or the argument is
        // missing.
        final String subjectTemplate = "${_localizedStrings.get('webhooks.notification.disabled.subject', _content['webhookName'])}";
        // The shared context builder gets no entries, so the template context is an empty map.
        contentTemplateBuilder.withSubjectTemplate(subjectTemplate)
                .withHtmlEmailTemplate(getResource(m_htmlTemplate))
                .withTextEmailTemplate(getResource(m_textTemplate))
                .withTemplateContext(sharedContextBuilder.build());
        return contentTemplateBuilder.build();
    }
}
