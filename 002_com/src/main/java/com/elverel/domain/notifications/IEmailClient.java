package com.elverel.domain.notifications;

import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAttachment;

import java.util.List;

import javax.mail.MessagingException;

/**
 * Sends email through a mail server.
 */
public interface IEmailClient {

    /**
     * Sends a plain text email.
     */
    void send(List<String> to, String from, String subject, String body) throws MessagingException;

    /**
     * Sends an email with an HTML and a text body; the images are attached inline.
     */
    void send(List<String> to, String from, String subject, String htmlBody, String textBody,
              List<? extends IEmailAttachment> images) throws MessagingException;

    void send(IEmail email) throws MessagingException;
}
