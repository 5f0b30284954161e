package com.elverel.domain.feedbacktocurator;

import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.user.IUser;

import java.io.IOException;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A builder class that generates a formatted email with localized strings and
 * variables that are user-specific.
 */
class EmailTemplateBuilder implements IEmailTemplateBuilder {
  private final ILocalizedStrings m_localizedStrings;
  private final ILanguageCode m_languageCode;
  private final IEmailTemplate m_template;
  /**
   * Read only when building the sender's copy, to choose between named and anonymous intro
   * wording.
   */
  private final boolean m_canSenderViewOtherUsers;
  /**
   * Read when building the mail to the lens owner, both for the intro wording and for whether the
   * footer carries the sender's contact details.
   */
  private final boolean m_canLensOwnerViewOtherUsers;

  public EmailTemplateBuilder(ILocalizedStrings localizedStrings, ILanguageCode languageCode,
      IEmailTemplate emailTemplate, boolean canSenderViewOtherUsers,
      boolean canLensOwnerViewOtherUsers) {

    m_localizedStrings = localizedStrings;
    m_languageCode = languageCode;
    m_template = emailTemplate;
    m_canSenderViewOtherUsers = canSenderViewOtherUsers;
    m_canLensOwnerViewOtherUsers = canLensOwnerViewOtherUsers;

    setStaticContent(EmailTemplate.COPYRIGHT,
        "feedbackToCurator.email.footer.copyright");
    setStaticContent(EmailTemplate.PRIVACY_POLICY,
        "feedbackToCurator.email.footer.privacy");
  }

  /**
   * @return A formatted email in HTML.
   */
  @Override
  public String getHtml() throws IOException {
    return m_template.getHtml();
  }

  /**
     * @return A formatted email in plain text.
     */
  @Override
  public String getPlainText(boolean isCopy) {
    return m_template.getPlainText(isCopy);
  }

  /**
   * Set the desired placeholder name in the template to the equivalent localized string.
   * @param placeholderName The string identifier in the HTML template (e.g. copyright, privacy).
   * @param localizationKey The static localization key that defines the localized string.
   */
  private void setStaticContent(String placeholderName, String localizationKey) {
    // Looks up the key in the builder's language and stores the result under the placeholder,
    // replacing any earlier value.
    m_template.setContent(placeholderName, m_localizedStrings
        .get(localizationKey,
              m_languageCode));
  }

  @Override
  public String getSubject() {
    return m_localizedStrings.get("feedbackToCurator.email.subject", m_languageCode);
  }

  @Override
  public EmailTemplateBuilder setSiteUrl(String siteUrl) {
    m_template.setContent(EmailTemplate.SITE_URL, siteUrl);

    return this;
  }

  @Override
  public EmailTemplateBuilder setIntro(IUser sender, IUser lensOwner,
      String lensUrl, String lensName, boolean isCopy) {

    // isCopy decides whose name appears: the copy to the sender names the lens owner, and the mail
    // to the lens owner names the sender.
    if (isCopy) {
      setIntroForSenderCopy(lensName, lensUrl, lensOwner.getSystemUser().getFriendlyName());
    } else {
      setIntroForLensOwner(lensName, lensUrl, sender.getSystemUser().getFriendlyName());
    }

    return this;
  }

  private void setIntroForSenderCopy(String lensName, String lensUrl, String lensOwnerName) {
    String introKey;
    // Keyed on the sender's capability because the sender reads the copy; when the flag is false,
    // the anonymous key is looked up.
    if (m_canSenderViewOtherUsers) {
      introKey = "feedbackToCurator.email_copy.introduction";
    } else { // anonymous introduction without name linking
      introKey = "feedbackToCurator.email_copy.introduction_anonymous";
    }
    // Arguments are passed in the order lens name, URL, user name, with the two names escaped for
    // HTML and the URL passed as is.
    final String intro = m_localizedStrings.get(introKey, m_languageCode,
        StringEscapeUtils.escapeHtml(lensName), lensUrl,
        StringEscapeUtils.escapeHtml(lensOwnerName));
    m_template.setContent(EmailTemplate.EMAIL_INTRO, intro);

    String introKeyPlainText;
    if (m_canSenderViewOtherUsers) {
      introKeyPlainText = "feedbackToCurator.email_copy.introduction_plain_text";
    } else { // anonymous introduction without name linking
      introKeyPlainText =
          "feedbackToCurator.email_copy.introduction_plain_text_anonymous";
    }
    // The plain-text variant gets no URL and unescaped names, since this text is never parsed as
    // HTML.
    final String introPlainText = m_localizedStrings.get(introKeyPlainText, m_languageCode,
        lensName, lensOwnerName);
    m_template.setContent(EmailTemplate.EMAIL_INTRO_PLAIN_TEXT, introPlainText);
  }

  private void setIntroForLensOwner(String lensName, String lensUrl, String senderName) {
    String introKey;
    // Keyed on the lens owner's capability because the lens owner reads this mail.
    if (m_canLensOwnerViewOtherUsers) {
      introKey = "feedbackToCurator.email.introduction";
    } else {  // anonymous introduction without name linking
      introKey = "feedbackToCurator.email.introduction_anonymous";
    }
    final String intro = m_localizedStrings.get(introKey,
        m_languageCode, StringEscapeUtils.escapeHtml(lensName), lensUrl,
        StringEscapeUtils.escapeHtml(senderName));
    m_template.setContent(EmailTemplate.EMAIL_INTRO, intro);

    String introKeyPlainText;
    if (m_canLensOwnerViewOtherUsers) {
      introKeyPlainText = "feedbackToCurator.email.introduction_plain_text";
    } else {  // anonymous introduction without name linking
      introKeyPlainText =
          "feedbackToCurator.email.introduction_plain_text_anonymous";
    }
    final String introPlainText = m_localizedStrings.get(introKeyPlainText, m_languageCode,
         lensName, senderName);
    m_template.setContent(EmailTemplate.EMAIL_INTRO_PLAIN_TEXT, introPlainText);
  }

  @Override
  public EmailTemplateBuilder setSenderMessage(String message) {
    // Escaped because the message is free text going into the HTML body; getPlainText reads this
    // same escaped value.
    m_template.setContent(EmailTemplate.SENDER_MESSAGE, StringEscapeUtils.escapeHtml(message));

    return this;
  }


  @Override
  public EmailTemplateBuilder setFooterMessage(IUser sender, boolean isCopy) {
    // Both footers default to empty strings, so the placeholders are always set. Sender contact
    // details are added only when isCopy is false and the lens owner may view other users; every
    // other combination stores empty footers.
    String footer = "";
    String footerPlainText = "";
    if (!isCopy && m_canLensOwnerViewOtherUsers) {
        footer = m_localizedStrings.get("feedbackToCurator.email.email",
          m_languageCode, StringEscapeUtils.escapeHtml(sender.getSystemUser().getFriendlyName()),
          StringEscapeUtils.escapeHtml(sender.getEmail()));
        footerPlainText =
            m_localizedStrings.get("feedbackToCurator.email.email_plain_text",
            m_languageCode, sender.getSystemUser().getFriendlyName(), sender.getEmail());
    }

    m_template.setContent(EmailTemplate.FOOTER_MESSAGE, footer);
    m_template.setContent(EmailTemplate.FOOTER_MESSAGE_PLAIN_TEXT, footerPlainText);

    return this;
  }
}
