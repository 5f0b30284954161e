package com.elverel.domain.usernotifications.interfaces.provider.formatter.slack;

import com.elverel.domain.usernotifications.internals.ImmutablesStyle;

import java.util.List;
import java.util.Map;

import org.immutables.value.Value;

/**
 * Data class containing the template context and the Slack messages to compose from it.
 */
@Value.Immutable
@ImmutablesStyle
abstract class SlackContentTemplatesDefn
{
    public abstract Map<String, Object> getTemplateContext();

    /**
     * Every message has passed SlackMessageDefn.check, so each one carries an attachment or
     * exactly one template.
     */
    public abstract List<SlackMessage> getSlackMessages();
}
