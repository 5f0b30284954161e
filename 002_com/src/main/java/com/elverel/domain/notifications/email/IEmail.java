package com.elverel.domain.notifications.email;

import java.util.Collection;
import java.util.List;

/**
 * An email ready to be sent. Made with an IEmailWriter.
 */
public interface IEmail {

    IEmailAddress sender();

    /** The address replies go to, or null for the sender. */
    IEmailAddress replyTo();

    Collection<IEmailAddress> toRecipients();

    Collection<IEmailAddress> ccRecipients();

    Collection<IEmailAddress> bccRecipients();

    String subject();

    IEmailHtmlBody htmlBody();

    IEmailTextBody textBody();

    List<IEmailAttachment> attachments();

    /** The id of the site the email is sent for, or null. */
    String orgId();

    /** Sender, recipients and subject on one line, for logs. */
    String toShortString();
}
