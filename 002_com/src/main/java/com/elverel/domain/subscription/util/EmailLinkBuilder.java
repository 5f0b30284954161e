/*
 * Renders a hyperlink as an HTML paragraph or as a plain text line. The link can be preceded by
 * plain text plus a separator and followed by an ending string. The shorter constructors delegate
 * to the five-argument one and pass null for the parts they leave out.
 */
package com.elverel.domain.subscription.util;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class EmailLinkBuilder implements IEmailBuilderWidget {

  private static final String PLAIN_TEXT_SEPARATOR = ": ";

  private final String m_link;
  private final String m_linkText;
  private final String m_plainText;
  private final String m_plainTextSeparator;
  private final String m_plainTextEnding;

  public EmailLinkBuilder(String link, String linkText) {
    // With no plain text the prefix is empty, so the null separator is never read.
    this(link, linkText, null, null, null /* no after string */);
  }

  public EmailLinkBuilder(String link, String linkText, String plainText) {
    this(link, linkText, plainText, PLAIN_TEXT_SEPARATOR, null /* no after string */);
  }

  public EmailLinkBuilder(String link, String linkText, String plainText, String plainTextSeparator, String plainTextEnding) {
    m_link = link;
    m_linkText = linkText;
    m_plainText = plainText;
    m_plainTextSeparator = plainTextSeparator;
    m_plainTextEnding = plainTextEnding;
  }
  
  @Override
  public String buildHtml() {
    if (m_link == null || m_linkText == null) {
      // don't return a string if there is no url info
      return "";
    }

    // Plain text and link text are HTML-escaped, but the link and the ending are inserted as
    // given. Example: "See", "/a" and "Q&A" give <p>See: <a href="/a">Q&amp;A</a></p>.
    return String.format(
             "<p>%s<a href=\"%s\">%s</a>%s</p>",
             (m_plainText != null) ? StringEscapeUtils.escapeHtml(m_plainText) + m_plainTextSeparator : "",
             m_link,
             StringEscapeUtils.escapeHtml(m_linkText),
             StringUtils.defaultString(m_plainTextEnding)
           );  
  }

  @Override
  public String buildText() {
    if (m_link == null || m_linkText == null) {
      // don't return a string if there is no url info
      return "";
    }

    // The link text comes before the URL, separated by a space, and the line always ends with a
    // blank line. Example: "See: Q&A /a\n\n".
    return String.format(
             "%s%s %s%s\n\n",
             (m_plainText != null) ? m_plainText + m_plainTextSeparator : "",
             m_linkText,
             m_link,
             StringUtils.defaultString(m_plainTextEnding)
           );
  }
}
