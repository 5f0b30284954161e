package com.elverel.domain.notifications.email;

import java.util.Collection;

/**
 * Puts an email together, one part at a time, then makes it with createEmail.
 */
public interface IEmailWriter {

    /**
     * Adds an address to one of the parts of the email.
     */
    interface IAddressCreator {
        /** Adds the address and returns the writer. */
        IEmailWriter create(String address);
    }

    IEmailWriter withSender(IEmailAddress sender);

    /** Lets the sender be given as a bare address. */
    IAddressCreator withSender();

    IEmailWriter withToRecipient(IEmailAddress recipient);

    /** Lets a to-recipient be given as a bare address. */
    IAddressCreator withToRecipients();

    IEmailWriter withBccRecipients(Collection<IEmailAddress> recipients);

    /** The address replies go to, when it is not the sender. */
    IEmailWriter withReplyTo(IEmailAddress replyTo);

    IEmailWriter withSubject(String subject);

    IEmailWriter withHtmlBody(String html);

    IEmailWriter withTextBody(String text);

    IEmailWriter withAttachments(Collection<? extends IEmailAttachment> attachments);

    IEmailWriter withOrgId(String orgId);

    IEmail createEmail();
}
