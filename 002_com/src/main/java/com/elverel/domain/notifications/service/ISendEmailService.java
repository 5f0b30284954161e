/*
 * Contract for sending email either from a prepared email object or by user id with a subject, an
 * HTML body and a plain body, optionally with attachments.
 */
package com.elverel.domain.notifications.service;

import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAttachment;

import java.util.List;

public interface ISendEmailService {

	void sendEmail(IEmail email);

	boolean canSendEmails();

	void sendEmail(int userId, String emailSubject, String htmlBody, String emailBody, List<IEmailAttachment> attachments);

	void sendEmail(int userId, String emailSubject, String htmlBody, String emailBody);

}
