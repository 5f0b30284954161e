/*
 * Builds the email content for a successful extract creation or refresh. getContentTemplates reads
 * the subject type, the event time and the content's extractOperationType, and puts localization
 * keys and values into an immutable template model. It pairs that model with a FreeMarker subject
 * string and the HTML and text template resources. The operation type picks both the title key and
 * the subject key, and the subject URL comes from ExtractNotificationTemplateUrlProvider.
 */
package com.elverel.domain.extracts.usernotifications.emailformatters;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotification;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Formatter to format the extract creation or refresh success notification for sending out email.
 */
public class ExtractCreationSuccessUserNotificationV2EmailFormatter implements IUserNotificationEmailFormatter {

    private static String s_htmlTemplate = "emailTemplates/extractCreationSuccessNotificationTemplate.html.ftl";
    private static String s_textTemplate = "emailTemplates/extractCreationSuccessNotificationTemplate.text.ftl";
    private final ExtractNotificationTemplateUrlProvider m_templateUrlProvider;

    @Autowired
    ExtractCreationSuccessUserNotificationV2EmailFormatter(final ExtractNotificationTemplateUrlProvider templateUrlProvider) {
        m_templateUrlProvider = templateUrlProvider;
    }

    @Override
    public String getNotificationType() {
        return "ExtractCreationSucceededV2";
    }


    @Override
    public EmailContentTemplate getContentTemplates(final UserNotification userNotification) {

        final ImmutableMap.Builder<String, Object> scBuilder = ImmutableMap.builder();
        final TableauEntityType entityType = userNotification.getSubject().getType();
        final String viewDetailPromptKey = "backgrounder.notification.view.details.succeed." + entityType.getName();
        // May be null. A null or unrecognised value gets the refresh title below but the creation
        // subject further down, because the two checks default in opposite directions.
        final String operationType = userNotification.getContent().getString("extractOperationType");
        // Put common data in the shared template model
        // Objects can be any type as long as freemarker knows how to handle it.
        scBuilder.put("succeededAtTime", userNotification.getEventTime())
                 .put("viewDetailPromptKey", viewDetailPromptKey)  // localization key. use _localizedStrings in template.
                 .put("statusStringKey", "backgrounder.notification.succeed.status");
        // ImmutableMap.Builder rejects null values, so a null subject URL is left out.
        final String objectUrl = m_templateUrlProvider.getSubjectUrl(userNotification);
        if (objectUrl != null) {
            scBuilder.put("objectUrl", objectUrl);
        }
        // Only the exact, case-sensitive value Creation selects the creation title. FullRefresh,
        // IncrRefresh, null and any other value all get the refresh title.
        if  (operationType != null && operationType.equals("Creation")) {
            scBuilder.put("titleKey", "backgrounder.notification.extract.creation.summary");
        } else {
            scBuilder.put("titleKey", "backgrounder.notification.extract.Refresh.summary");
        }

        // Subject templates can be simple strings too!
        String subject = "${_localizedStrings.get('backgrounder.notification.creation.subject',";
        // The subject starts with the creation key and switches to the refresh key only for
        // FullRefresh or IncrRefresh. For example, Creation or null keeps
        // backgrounder.notification.creation.subject.
        if  (operationType != null && (operationType.equals("FullRefresh") || operationType.equals("IncrRefresh"))) {
            subject = "${_localizedStrings.get('backgrounder.notification.refresh.subject',";
        }
        // This closes the get call opened by either prefix, passing _subject.name and the
        // localized success status as the two arguments.
        subject += " _subject.name, _localizedStrings.get('backgrounder.notification.succeed.status'))}" ;
        final EmailContentTemplate.Builder contentTemplateBuilder = EmailContentTemplate.builder();
        // The map is built here, after the conditional puts. Guava's build() throws on a duplicate
        // key, so each key must be put only once, including titleKey from the if/else above.
        return contentTemplateBuilder.withSubjectTemplate(subject)
                                     .withHtmlEmailTemplate(getResource(s_htmlTemplate))
                                     .withTextEmailTemplate(getResource(s_textTemplate))
                                     .withTemplateContext(scBuilder.build())
                                     .build();
    }
}
