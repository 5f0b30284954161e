/*
 * Extends NewRelicEvent with attributes that summarize an IEmail: the sender, the first To
 * address, recipient counts, the subject, body sizes and the attachment count. addEmailAttributes
 * reads each part of the email and records it through the inherited addAttribute, which drops null
 * values. Nothing is reported until the caller invokes send().
 */
package com.elverel.domain.notifications.utils.monitoring;

import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.notifications.email.IEmailHtmlBody;
import com.elverel.domain.notifications.email.IEmailTextBody;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

public class EmailNewRelicEvent extends NewRelicEvent {

    public EmailNewRelicEvent(@Nonnull String eventName){
        super(eventName);
    }

    public void addEmailAttributes(IEmail email) {
        addSenderAddress(email.sender());
        addRecipientAddresses(email.toRecipients());
        // Counts To, Cc and Bcc together; for example, 2 To, 1 Cc and 0 Bcc gives 3.
        addAttribute("numberOfRecipients", sumRecipients(email));
        addAttribute("numberOfCcRecipients", email.ccRecipients().size());
        addAttribute("numberOfBccRecipients", email.bccRecipients().size());
        addAttribute("subject", email.subject());
        addHtmlBody(email.htmlBody());
        addTextBody(email.textBody());
        addAttachments(email.attachments());
    }

    private void addSenderAddress(IEmailAddress address){
        addEmailAddress("sender", address);
    }

    /**
     * Only the first To recipient is recorded by address. With an empty collection, the
     * firstToRecipient key is absent and numberOfToRecipients is 0.
     */
    private void addRecipientAddresses(Collection<IEmailAddress> addresses){
        Iterator<IEmailAddress> iter = addresses.iterator();
        if(iter.hasNext()){
            addEmailAddress("firstToRecipient", iter.next());
        }
        addAttribute("numberOfToRecipients", addresses.size());
    }

    private void addEmailAddress(String key, IEmailAddress address){
        addAttribute(key, address.fullAddress());
    }

    private int sumRecipients(IEmail email){
        return email.toRecipients().size() + email.ccRecipients().size() + email.bccRecipients().size();
    }

    /**
     * Only the body size is recorded, never the body content.
     */
    private void addHtmlBody(IEmailHtmlBody body){
        addAttribute("htmlBodySize", body.size());
    }

    private void addTextBody(IEmailTextBody body){
        addAttribute("textBodySize", body.size());
    }

    private void addAttachments(List<IEmailAttachment> attachments){
        addAttribute("nbAttachments", attachments.size());
    }
    
}
