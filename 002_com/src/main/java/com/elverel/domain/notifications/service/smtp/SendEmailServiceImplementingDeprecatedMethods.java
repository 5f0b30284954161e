/*
 * Implements the older user-id-based sendEmail overloads on top of the IEmail-based send. It looks
 * up the recipient address and the sender address for the user, builds an IEmail with EmailWriter,
 * and hands it to sendEmail(IEmail), which is not implemented in this abstract class. The overload
 * without attachments forwards with an empty list.
 */
package com.elverel.domain.notifications.service.smtp;

import com.elverel.domain.notifications.email.EmailWriter;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.notifications.email.IEmailWriter;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class SendEmailServiceImplementingDeprecatedMethods implements ISendEmailService {
  private final IUserEmailAddressRetriever m_addressRetriever;

  protected SendEmailServiceImplementingDeprecatedMethods(IUserEmailAddressRetriever addressRetriever) {
    // Fails fast, because both deprecated overloads need the retriever to resolve addresses.
    Objects.requireNonNull(addressRetriever);
    m_addressRetriever = addressRetriever;
  }
  @SuppressWarnings("deprecation")
  public void sendEmail(int userId, String subject, String htmlBody, String textBody,
      List<IEmailAttachment> images) {
    String toAddress = m_addressRetriever.getUserEmail(userId);
    // The sender is resolved from the same user id, through the site-specific from-address.
    String fromAddress = m_addressRetriever.getFromAddressForSite(userId);
    IEmailWriter emailWriter = new EmailWriter();
    IEmail email = emailWriter
        .withToRecipients().create(toAddress)
        .withSender().create(fromAddress)
        .withSubject(subject)
        .withHtmlBody(htmlBody)
        .withTextBody(textBody)
        .withAttachments(images)
        .createEmail();
    sendEmail(email);
  }
  @SuppressWarnings("deprecation")
  public void sendEmail(int userId, String subject, String htmlBody, String textBody) {
    sendEmail(userId, subject, htmlBody, textBody, Collections.emptyList());
  }
}
