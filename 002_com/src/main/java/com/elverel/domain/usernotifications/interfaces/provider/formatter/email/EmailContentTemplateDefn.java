/*
 * Defines the values that Immutables turns into EmailContentTemplate: HTML, text and subject
 * template strings, a shared template context, and email attachments keyed by string.
 */
package com.elverel.domain.usernotifications.interfaces.provider.formatter.email;

import com.elverel.domain.usernotifications.internals.ImmutablesStyle;

import java.util.Map;

import org.immutables.value.Value;

@Value.Immutable
@ImmutablesStyle
abstract class EmailContentTemplateDefn {
    /**
     * Recipient-specific values come separately from the formatter's
     * getRecipientSpecificTemplateContext.
     */
    public abstract Map<String, Object> getTemplateContext();

    public abstract String getHtmlEmailTemplate();

    public abstract String getTextEmailTemplate();

    public abstract String getSubjectTemplate();

    public abstract Map<String, EmailAttachment> getEmailAttachments();
}
