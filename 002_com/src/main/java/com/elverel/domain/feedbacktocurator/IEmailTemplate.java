package com.elverel.domain.feedbacktocurator;

import java.io.IOException;

/**
 * Contains all localized values from the EmailTemplate.html file.
 */
public interface IEmailTemplate {
  /**
   * @return The populated HTML template.
   */
  String getHtml() throws IOException;

  /**
   * @return The email text stored in the email content without HTML.
   * @param isCopy A flag to indicate what type (owner or sender) of email to fill out.
   */
  String getPlainText(boolean isCopy);

  /**
   * @return The HTML template as a string from the resource file.
   */
  String getEmailHtmlTemplate() throws IOException;

  /**
   * Sets content in HTML template given a placeholder and the localized content.
   * @param placeholderName Alias of content to fill (e.g. senderMessage).
   * @param localizedContent The localized content that will fill the placeholder.
   */
  void setContent(String placeholderName, String localizedContent);
}
