/*
 * Builds an email from an INotificationHelper. toEmailWriter takes a fresh writer from the factory
 * and fills in the HTML body, text body, subject and image attachments. toEmail then adds the
 * sender and one To recipient and calls createEmail last. The site-based overload gets the sender
 * from the site and app config through EmailSenderAddress, and the recipient from the user's
 * email. Each call uses its own writer, so the mapper keeps only its two dependencies and one
 * instance can serve many emails.
 */
package com.elverel.domain.siteinvitenotifications.email;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.notifications.email.IEmailWriter;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.siteinvitenotifications.emailAttributes.EmailSenderAddress;
import com.elverel.domain.user.IUser;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Translate notification elements to an {@link IEmailWriter}
 */
class NotificationToEmailMapper {
    private final IAppConfig m_app;
    private final IEmailWriterFactory m_writerFactory;

    NotificationToEmailMapper(IAppConfig app, IEmailWriterFactory writerFactory) {
        m_app = app;
        m_writerFactory = writerFactory;
    }

    @SuppressWarnings("WeakerAccess")
    IEmailWriter toEmailWriter(INotificationHelper notification) throws IOException {
        // A new writer per call keeps one email's content from carrying over into the next.
        IEmailWriter writer = m_writerFactory.writeEmail();
        writer.withHtmlBody(notification.getHtml())
            .withTextBody(notification.getText())
            .withSubject(notification.getSubject())
            .withAttachments(mapImageToAttachmentList(notification.getImages()));
        return writer;
    }

    /**
     * Create a {@link IEmail} from the given notification targeted at the recipient.
     * The sender's address is derived from the site.
     */
    IEmail toEmail(IUser recipient, ISite site, INotificationHelper notification) throws IOException {
        // The sender comes from the site and app config, and the recipient is the user's own email
        // address.
        return toEmail(getSenderEmail(site), recipient.getEmail(), notification);
    }

    /**
     * Create an email from the given notification with a sender and recipient.
     */
    IEmail toEmail(String senderEmail, String recipientEmail, INotificationHelper notification) throws IOException {
        IEmailWriter writer = toEmailWriter(notification);
        // Addresses are added after toEmailWriter has set the body fields, and createEmail runs
        // last, once the writer holds everything.
        writer.withSender().create(senderEmail);
        writer.withToRecipients().create(recipientEmail);
        return writer.createEmail();
    }

    private String getSenderEmail(ISite site) {
        return EmailSenderAddress.getSenderEmail(site, m_app);
    }

    private Collection<IEmailAttachment> mapImageToAttachmentList(List<ImageEmailAttachment> images) {
        // A notification with no images gives an empty attachment collection, so null is never
        // passed to withAttachments.
        if (images == null) {
            return Collections.emptyList();
        }
        // The identity lambda only widens each element to IEmailAttachment, so the collected list
        // matches the return type.
        return images.stream().map(image -> (image)).collect(Collectors.toList());
    }
}
