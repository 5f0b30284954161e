/*
 * Renders an optional subscription message in two forms. The HTML form escapes it with
 * commons-lang and wraps it in one paragraph, and the text form appends a newline. A null or empty
 * message yields an empty string in both forms.
 */
package com.elverel.domain.subscription;

import com.google.common.base.Strings;
import com.elverel.domain.subscription.util.IEmailBuilderWidget;

import org.apache.commons.lang.StringEscapeUtils;

public class EmailSubscriptionMessageBuilder implements IEmailBuilderWidget {

    private String m_message;

    public EmailSubscriptionMessageBuilder(String message) {
        m_message = message;
    }

    @Override
    public String buildHtml() {
        if (!Strings.isNullOrEmpty(m_message)) {
            return String.format ("<p>%s</p>", StringEscapeUtils.escapeHtml(m_message));
        }
        return "";
    }

    @Override
    public String buildText() {
        if (!Strings.isNullOrEmpty(m_message)) {
            return String.format("%s\n", m_message);
        }
        return "";
    }
}
