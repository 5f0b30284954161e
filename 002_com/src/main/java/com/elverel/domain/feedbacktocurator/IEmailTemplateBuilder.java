package com.elverel.domain.feedbacktocurator;

import com.elverel.domain.user.IUser;

import java.io.IOException;

/**
 * The builder that generates the HTML email template.
 */
public interface IEmailTemplateBuilder {
  /**
   * @return A formatted email in HTML.
   */
  String getHtml() throws IOException;

  /**
     * @return A formatted email in plain text.
     * @param isCopy Whether the email is being sent to sender or owner.
     */
  String getPlainText(boolean isCopy);

  /**
   * @return The localized subject of the generated email.
   */
  String getSubject();

  /**
   * Sets the siteUrl placeholder for linking the site.
   * @param siteUrl The url to the Tableau site.
   * @return The builder.
   */
  EmailTemplateBuilder setSiteUrl(String siteUrl);

  /**
   * Sets the email recipient intro placeholder.
   * @param sender The user that send the initial feedback.
   * @param lensOwner The user that owns the lens with the feedback.
   * @param rootLensUrl The url to the lens.
   * @param rootLensName The name of the lens.
   * @param isCopy A flag to indicate whether it's an email to the lens owner or a copy to
   *               the sender.
   * @return The builder.
   */
  EmailTemplateBuilder setIntro(IUser sender, IUser lensOwner, String rootLensUrl,
                                String rootLensName, boolean isCopy);

  /**
   * Sets the senderMessage placeholder with the message provided.
   * @param message The message provided by the sender.
   * @return The builder.
   */
  EmailTemplateBuilder setSenderMessage(String message);

  /**
   * Sets the footerMessage placeholder with the sender information.
   * @param sender The user that send the initial feedback.
   * @param isCopy A flag to indicate whether it's an email to the lens owner or a copy to
   *               the sender.
   * @return The builder.
   */
  EmailTemplateBuilder setFooterMessage(IUser sender, boolean isCopy);
}
