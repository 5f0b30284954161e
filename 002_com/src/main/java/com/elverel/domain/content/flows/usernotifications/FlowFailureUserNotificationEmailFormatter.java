/*
 * Supplies the email templates for flow-failure notifications. getContentTemplates puts the flow's
 * object URL, built by FlowUserNotificationHelper from the injected config, authorization and site
 * services, into a shared template context. It then picks a subject template from the
 * notification's content flags and loads fixed HTML and text template files by name. The subject
 * is returned as a template expression, not as rendered text.
 */
package com.elverel.domain.content.flows.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.observers.FlowUserNotificationsEventTypes;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.models.UserNotificationContent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowFailureUserNotificationEmailFormatter implements IUserNotificationEmailFormatter
{
    /**
     * These are the template file names passed to getResource for the HTML and plain-text bodies;
     * both use the FreeMarker .ftl extension.
     */
    private String m_htmlTemplate = "flowFailureNotificationTemplate.html.ftl";
    private String m_textTemplate = "flowFailureNotificationTemplate.text.ftl";

    private IAppConfig m_app;
    private IAuthorizationService m_authorizationService;
    private ISiteService m_siteService;

    @Autowired
    public FlowFailureUserNotificationEmailFormatter(
        final IAppConfig app,
        final IAuthorizationService authorizationService,
        final ISiteService siteService)
    {
        m_app = app;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
    }

    @Override
    public String getNotificationType()
    {
        return FlowUserNotificationsEventTypes.FLOW_FAILED.toString();
    }

    @Override
    public EmailContentTemplate getContentTemplates(final UserNotification userNotification)
    {
        final UserNotificationContent content = userNotification.getContent();
        final ImmutableMap.Builder<String, Object> sharedContextBuilder = ImmutableMap.builder();

        // objectUrl is the only entry this method puts into the shared context; the subject
        // templates also read _content and _subject, which are not added here.
        sharedContextBuilder.put("objectUrl", FlowUserNotificationHelper.getObjectUrl(m_app, m_authorizationService, m_siteService, userNotification));

        final EmailContentTemplate.Builder contentTemplateBuilder = EmailContentTemplate.builder();

        contentTemplateBuilder.withSubjectTemplate(getSubjectTemplate(content))
            .withHtmlEmailTemplate(getResource(m_htmlTemplate))
            .withTextEmailTemplate(getResource(m_textTemplate))
            .withTemplateContext(sharedContextBuilder.build());

        return contentTemplateBuilder.build();
    }

    private String getSubjectTemplate(final UserNotificationContent content)
    {
        // The flags are checked in order, so suspended wins over throttled: with both true the
        // suspended subject is used, and with neither the failure subject is the default.
        if (content.getBoolean("suspended"))
        {
            // The suspended subject names only the flow, through _subject.name, and carries no run
            // id.
            return "${_localizedStrings.get('backgrounder.notification.flowrun.suspended.subject', _subject.name)}";
        }
        else if (content.getBoolean("throttled"))
        {
            // A throttled run reuses the generic run subject with the cancelled status text,
            // filling in the run id from _content['flowRunId'].
            return "${_localizedStrings.get('backgrounder.notification.flowrun.subject', _content['flowRunId'], _localizedStrings.get('backgrounder.notification.flowrun.cancelled.status'), _subject.name)}";
        }

        return "${_localizedStrings.get('backgrounder.notification.flowrun.subject', _content['flowRunId'], _localizedStrings.get('backgrounder.notification.flowrun.failure.status'), _subject.name)}";
    }
}
