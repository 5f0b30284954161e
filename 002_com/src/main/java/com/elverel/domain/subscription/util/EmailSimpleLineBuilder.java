/*
 * Wraps one line of text as an escaped HTML paragraph, or returns it unchanged as plain text; both
 * forms give "" when the text is null.
 */
package com.elverel.domain.subscription.util;

import org.apache.commons.lang.StringEscapeUtils;

public class EmailSimpleLineBuilder implements IEmailBuilderWidget {
  private String m_text;

  public EmailSimpleLineBuilder(String text) {
    m_text = text;
  }

  @Override
  public String buildHtml() {
    if (m_text != null) {
      return String.format("<p>%s</p>", StringEscapeUtils.escapeHtml(m_text));
    }

    return "";
  }

  @Override
  public String buildText() {
    if (m_text != null) {
      return m_text;
    }

    return "";
  }
}
