/*
 * Formats flow-failed user notifications for Slack. The event type it reports matches the one the
 * failure generator emits. getContentTemplates pairs one Slack message, whose blocks come from a
 * fixed JSON template resource, with a two-entry context: a bold escaped link whose text is the
 * notification's flowName, and the bare object URL.
 */
package com.elverel.domain.content.flows.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.observers.FlowUserNotificationsEventTypes;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.IUserNotificationSlackFormatter;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackContentTemplates;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackMessage;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.TemplateUtils;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowFailureUserNotificationSlackFormatter implements IUserNotificationSlackFormatter {
    private static final String JSON_TEMPLATE = "flowFailureNotificationTemplate.json.ftl";

    /**
     * These services are used only to build the object URL through FlowUserNotificationHelper.
     */
    private IAppConfig m_app;
    private IAuthorizationService m_authorizationService;
    private ISiteService m_siteService;

    @Autowired
    public FlowFailureUserNotificationSlackFormatter(IAppConfig app, IAuthorizationService authorizationService, ISiteService siteService) {
        m_app = app;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
    }

    @Override
    public String getNotificationType() {
        return FlowUserNotificationsEventTypes.FLOW_FAILED.toString();
    }

    @Override
    public SlackContentTemplates getContentTemplates(final UserNotification userNotification) {
        // The message holds only the template text, which is the same for every notification. The
        // data for each notification comes from the template context.
        final SlackMessage slackMessage = buildSlackMessage(userNotification);
        final Map<String, Object> templateContext = getTemplateContext(userNotification);
        return SlackContentTemplates.builder()
                .withSlackMessages(Collections.singletonList(slackMessage))
                .withTemplateContext(templateContext)
                .build();
    }

    private SlackMessage buildSlackMessage(final UserNotification userNotification) {
        final SlackMessage.Builder slackMessageBuilder = SlackMessage.builder();
        // The template is loaded by name every time a message is built.
        final String templateContent = getResource(JSON_TEMPLATE);
        slackMessageBuilder.withBlocksMessageTemplate(templateContent);
        return slackMessageBuilder.build();
    }

    private Map<String, Object> getTemplateContext(final UserNotification userNotification)
    {
        // The link text is the flowName string field that the failure generator puts into the
        // content.
        final String links = TemplateUtils.getBoldEscapedSlackTemplateUrl(FlowUserNotificationHelper.getObjectUrl(m_app, m_authorizationService, m_siteService, userNotification), userNotification.getContent().getString("flowName"));
        final String objectUrl = FlowUserNotificationHelper.getObjectUrl(m_app, m_authorizationService, m_siteService, userNotification);
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        // ImmutableMap rejects null values, so a null link or URL fails here rather than producing
        // a partial context.
        return builder.put("objectUrlLink", links)
                .put("objectUrl", objectUrl)
                .build();
    }
}
