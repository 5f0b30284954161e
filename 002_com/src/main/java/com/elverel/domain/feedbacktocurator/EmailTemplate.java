/*
 * Holds placeholder values in a map and renders them in two ways. getHtml loads the bundled HTML
 * resource as UTF-8 and replaces each ${name} placeholder with the map entry of that name.
 * getPlainText joins a fixed subset of the entries with blank lines. Both renders read the map at
 * call time, so every value must be stored through setContent first.
 */
package com.elverel.domain.feedbacktocurator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that represents all localized values from the EmailTemplate.html file.
 */
class EmailTemplate implements IEmailTemplate {
  /** Placeholder name fields. */
  public static final String SITE_URL = "siteUrl";
  public static final String EMAIL_INTRO = "emailIntro";
  public static final String EMAIL_INTRO_PLAIN_TEXT = "emailIntroPlainText";
  public static final String SENDER_MESSAGE = "senderMessage";
  public static final String FOOTER_MESSAGE = "footerMessage";
  public static final String FOOTER_MESSAGE_PLAIN_TEXT = "footerMessagePlainText";
  public static final String COPYRIGHT = "copyright";
  public static final String PRIVACY_POLICY = "privacy";

  private static final String EMAIL_TEMPLATE_NAME = "emailTemplates/EmailTemplate.html";
  /**
   * A CRLF pair that separates plain-text paragraphs, leaving one blank line between them.
   */
  private static final String NEW_PARAGRAPH = "\r\n\r\n";

  private Logger m_logger = LoggerFactory.getLogger(EmailTemplate.class);

  // Used for string substitution in the HTML email template
  private final Map<String, String> m_localizedValuesMap = new HashMap<>();

  @Override
  public String getHtml() throws IOException {
    final String htmlTemplate = getEmailHtmlTemplate();

    // StringSubstitutor uses its default ${...} syntax, and a placeholder with no map entry stays
    // in the output unchanged.
    final StringSubstitutor sub = new StringSubstitutor(m_localizedValuesMap);
    return sub.replace(htmlTemplate);
  }

  @Override
  public String getPlainText(boolean isCopy) {
    final StringBuilder sb = new StringBuilder();
    sb.append(m_localizedValuesMap.get(EMAIL_INTRO_PLAIN_TEXT));
    sb.append(NEW_PARAGRAPH);
    sb.append(m_localizedValuesMap.get(SENDER_MESSAGE));
    // Copies skip both the footer paragraph and its separator, so no empty paragraph appears where
    // the builder stored an empty footer.
    if (!isCopy) {
      sb.append(NEW_PARAGRAPH);
      sb.append(m_localizedValuesMap.get(FOOTER_MESSAGE_PLAIN_TEXT));
    }
    sb.append(NEW_PARAGRAPH);
    sb.append(m_localizedValuesMap.get(COPYRIGHT));

    return sb.toString();
  }

  @Override
  public String getEmailHtmlTemplate() throws IOException {
    // The try-with-resources block closes the stream on both success and failure; a read failure
    // is logged and then rethrown to the caller of getHtml.
    try (InputStream fileStream = getClass().getClassLoader().getResourceAsStream
        (EMAIL_TEMPLATE_NAME)) {
        byte[] bytes = IOUtils.toByteArray(fileStream);
        return new String(bytes, StandardCharsets.UTF_8);
    } catch (IOException e) {
      m_logger.error("Failed to read email template", e);
      throw e;
    }
  }

  @Override
  public void setContent(String placeholderName, String localizedContent) {
    m_localizedValuesMap.put(placeholderName, localizedContent);
  }
}
