package com.elverel.domain.extracts.usernotifications.emailformatters;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotification;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Formatter to format the extract creation success notification for sending out email.
 */
@Component
class ExtractCreationSuccessUserNotificationEmailFormatter implements IUserNotificationEmailFormatter {

    /**
     * Classpath template paths, loaded through getResource on every call. The V2 formatter points
     * at the same two files.
     */
    private static String s_htmlTemplate = "emailTemplates/extractCreationSuccessNotificationTemplate.html.ftl";
    private static String s_textTemplate = "emailTemplates/extractCreationSuccessNotificationTemplate.text.ftl";
    private final ExtractNotificationTemplateUrlProvider m_templateUrlProvider;

    @Autowired
    ExtractCreationSuccessUserNotificationEmailFormatter(final ExtractNotificationTemplateUrlProvider templateUrlProvider) {
        m_templateUrlProvider = templateUrlProvider;
    }

    @Override
    public String getNotificationType() {
        // This is the notification type this formatter answers for. It is distinct from the V2
        // type "ExtractCreationSucceededV2".
        return "ExtractCreationSucceeded";
    }


    @Override
    public EmailContentTemplate getContentTemplates(final UserNotification userNotification) {

        // ImmutableMap.Builder rejects null values, and build() rejects duplicate keys. So each
        // key is put once, a null event time throws NullPointerException and a null subject URL
        // is left out.
        final ImmutableMap.Builder<String, Object> sharedContextBuilder = ImmutableMap.builder();
        final TableauEntityType entityType = userNotification.getSubject().getType();
        // The key varies with the entity type name, so each entity type reaching here needs its
        // own localized entry.
        final String viewDetailPromptKey = "backgrounder.notification.view.details.succeed." + entityType.getName();

        // Put common data in the shared template model
        // Objects can be any type as long as freemarker knows how to handle it.
        sharedContextBuilder.put("succeededAtTime", userNotification.getEventTime())
                        .put("viewDetailPromptKey", viewDetailPromptKey);  // localization key. use _localizedStrings in template.
        final String objectUrl = m_templateUrlProvider.getSubjectUrl(userNotification);
        if (objectUrl != null) {
            sharedContextBuilder.put("objectUrl", objectUrl);
        }
        // Subject templates can be simple strings too!
        final String subject = "${_localizedStrings.get('backgrounder.notification.creation.subject', " +
                                                       "_subject.name, " +
                                                       "_localizedStrings.get('backgrounder.notification.succeed.status'))}";
        final EmailContentTemplate.Builder contentTemplateBuilder = EmailContentTemplate.builder();
        // The subject is a FreeMarker expression and is not evaluated here. The _subject and
        // _localizedStrings names inside it are resolved when the template is rendered.
        return contentTemplateBuilder.withSubjectTemplate(subject)
                                     .withHtmlEmailTemplate(getResource(s_htmlTemplate))
                                     .withTextEmailTemplate(getResource(s_textTemplate))
                                     .withTemplateContext(sharedContextBuilder.build())
                                     .build();
    }
}
