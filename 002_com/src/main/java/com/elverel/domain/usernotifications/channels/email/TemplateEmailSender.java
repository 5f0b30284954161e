/*
 * Builds a notification email from templates for one recipient and hands it to the email service.
 * The recipient's stored language picks the locale, and the HTML, text and subject templates are
 * each rendered with the same context and locale. The addresses and the site id come from the
 * recipient. The email writer then puts the message together with the given attachments, and the
 * result goes to putEmail.
 */
package com.elverel.domain.usernotifications.channels.email;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.notifications.email.IEmailWriter;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.IAsyncSendEmailService;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailContentTemplate;
import com.elverel.domain.usernotifications.templates.TemplateProcessor;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TemplateEmailSender {

  private final IAsyncSendEmailService m_emailService;
  private final IUserService m_userService;
  private final IEmailWriterFactory m_emailWriterFactory;
  private final IUserEmailAddressRetriever m_emailAddressRetriever;
  private final TemplateProcessor m_templateProcessor;

  @Autowired
  TemplateEmailSender(
      IAsyncSendEmailService emailService,
      IUserService userService,
      IEmailWriterFactory emailWriterFactory,
      IUserEmailAddressRetriever emailAddressRetriever) {
    m_emailService = emailService;
    m_userService = userService;
    m_emailWriterFactory = emailWriterFactory;
    m_emailAddressRetriever = emailAddressRetriever;

    // Created here rather than injected, so each sender has its own template processor.
    m_templateProcessor = TemplateProcessor.createTemplateProcessor();
  }

  public void send(IUser recipient, EmailContentTemplate emailTemplate, Map<String, Object> context,
                   Collection<IEmailAttachment> attachments) {
    // The system user supplies both the display name and the id used to look up the language.
    ISystemUser recipientSystemUser = recipient.getSystemUser();
    Locale locale = getLocale(recipientSystemUser);
    // HTML goes through processHtmlTemplate, while text and subject use processTemplate; all three
    // get the same context map and locale.
    String htmlBody = m_templateProcessor.processHtmlTemplate(emailTemplate.getHtmlEmailTemplate(), context, locale);
    String textBody = m_templateProcessor.processTemplate(emailTemplate.getTextEmailTemplate(), context, locale);
    String subject = m_templateProcessor.processTemplate(emailTemplate.getSubjectTemplate(), context, locale);

    // Pairs the user's email with the system user's friendly name as the display name.
    IEmailAddress toRecipient = m_emailWriterFactory.newAddress(recipient.getEmail(), recipientSystemUser.getFriendlyName());
    // The sender address is looked up with the recipient's id and has no display name.
    IEmailAddress sender = m_emailWriterFactory.newAddress(m_emailAddressRetriever.getFromAddressForSite(recipient.getId()));

    // The org id is the recipient's numeric site id as text, e.g. site 42 gives "42".
    IEmailWriter emailWriter = m_emailWriterFactory.writeEmail()
        .withOrgId(String.valueOf(recipient.getSiteId()))
        .withToRecipient(toRecipient)
        .withSender(sender)
        .withSubject(subject)
        .withHtmlBody(htmlBody)
        .withTextBody(textBody)
        .withAttachments(attachments);

    // createEmail builds the message, putEmail receives it, and send returns nothing to its
    // caller.
    m_emailService.putEmail(emailWriter.createEmail());
  }

  private Locale getLocale(ISystemUser recipientSystemUser) {
    // The language string stored for the system user is wrapped in LanguageCode, which supplies
    // the Locale used for rendering.
    LanguageCode languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(recipientSystemUser.getSystemUserId()));
    return languageCode.getLocale();
  }
}
