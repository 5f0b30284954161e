/*
 * Turns recipients, bodies and attachments into a JavaMail MimeMessage. The three public build
 * methods flatten their input to strings and lists and meet in one private build. That build sets
 * headers, sorts attachments into inline images and regular attachments, then chooses between
 * plain text, multipart/alternative and an outer multipart/mixed. The only state is the
 * multipart/mixed flag.
 */
package com.elverel.domain.notifications.mime;

import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailAttachment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Builds the MIME form of an email: a text body, or a text and an HTML alternative whose inline
 * images travel with the HTML (multipart/related), plus any other attachments. With
 * multipart/mixed on, the whole body is wrapped in a multipart/mixed part, as some mail clients
 * need to show attachments.
 */
public class MimeMessageBuilder {
    /**
     * The charset name "UTF-8" is passed wherever JavaMail takes a charset parameter.
     */
    private static final String UTF_8 = StandardCharsets.UTF_8.name();

    private final boolean m_useMultipartMixed;

    public MimeMessageBuilder(boolean useMultipartMixed) {
        m_useMultipartMixed = useMultipartMixed;
    }

    /**
     * A plain text message.
     */
    public MimeMessage build(Session session, String from, List<String> to, String subject, String textBody)
        throws MessagingException {
        // Reply-to, CC, BCC, HTML and attachments are passed as null, so this always takes the
        // plain-text path unless multipart/mixed is on.
        return build(session, from, null, to, null, null, subject, null, textBody, null);
    }

    /**
     * A message with an HTML and a text body; the images are shown inline in the HTML.
     */
    public MimeMessage build(Session session, String from, List<String> to, String subject, String htmlBody,
                             String textBody, List<? extends IEmailAttachment> images) throws MessagingException {
        // The images travel as ordinary attachments. They end up inline only if they have a
        // content id and their disposition is not "attachment"; any others are attached
        // separately.
        return build(session, from, null, to, null, null, subject, htmlBody, textBody, images);
    }

    public MimeMessage build(Session session, IEmail email) throws MessagingException {
        // An Email from EmailWriter always has body objects, but their content may be null, which
        // the private build treats as no body.
        return build(session, address(email.sender()), address(email.replyTo()), addresses(email.toRecipients()),
                     addresses(email.ccRecipients()), addresses(email.bccRecipients()), email.subject(),
                     email.htmlBody() == null ? null : email.htmlBody().content(),
                     email.textBody() == null ? null : email.textBody().content(), email.attachments());
    }

    private MimeMessage build(Session session, String from, String replyTo, List<String> to, List<String> cc,
                              List<String> bcc, String subject, String htmlBody, String textBody,
                              List<? extends IEmailAttachment> attachments) throws MessagingException {
        MimeMessage message = new MimeMessage(session);
        // With a null sender no From header is set here.
        if (from != null) {
            message.setFrom(new InternetAddress(from));
        }
        if (replyTo != null) {
            // parse accepts a comma-separated list, so one reply-to string may yield several
            // addresses.
            message.setReplyTo(InternetAddress.parse(replyTo));
        }
        addRecipients(message, Message.RecipientType.TO, to);
        addRecipients(message, Message.RecipientType.CC, cc);
        addRecipients(message, Message.RecipientType.BCC, bcc);
        // The subject is encoded as UTF-8 when it contains non-ASCII characters.
        message.setSubject(subject, UTF_8);

        List<IEmailAttachment> inline = new ArrayList<>();
        List<IEmailAttachment> other = new ArrayList<>();
        if (attachments != null) {
            for (IEmailAttachment attachment : attachments) {
                // Inline needs an HTML body and a content id, and the disposition must not be
                // "attachment" in any case. Example: a file with id "logo" and no disposition goes
                // inline, while the same file with "ATTACHMENT" goes to other. Without HTML, every
                // attachment goes to other.
                boolean isInline = htmlBody != null && attachment.contentId() != null
                    && !Part.ATTACHMENT.equalsIgnoreCase(attachment.contentDisposition());
                (isInline ? inline : other).add(attachment);
            }
        }

        // body is null exactly when there is no HTML.
        MimeMultipart body = htmlBody == null ? null : alternative(htmlBody, textBody, inline);
        // Three layouts. No HTML, no regular attachments and mixed off give a single text part.
        // Otherwise, if there are no regular attachments and mixed is off, body must be non-null
        // because the first test failed, and the alternative becomes the whole content. Every
        // other case is wrapped in multipart/mixed.
        if (body == null && other.isEmpty() && !m_useMultipartMixed) {
            message.setText(textBody == null ? "" : textBody, UTF_8);
        } else if (other.isEmpty() && !m_useMultipartMixed) {
            message.setContent(body);
        } else {
            MimeMultipart mixed = new MimeMultipart("mixed");
            MimeBodyPart bodyPart = new MimeBodyPart();
            if (body == null) {
                // Without HTML, the first mixed part is plain text; a null text becomes "".
                bodyPart.setText(textBody == null ? "" : textBody, UTF_8);
            } else {
                bodyPart.setContent(body);
            }
            mixed.addBodyPart(bodyPart);
            for (IEmailAttachment attachment : other) {
                mixed.addBodyPart(attachmentPart(attachment, Part.ATTACHMENT));
            }
            message.setContent(mixed);
        }
        // Updates the derived headers, such as Content-Type and Message-ID, from the content just
        // set.
        message.saveChanges();
        return message;
    }

    private static MimeMultipart alternative(String htmlBody, String textBody, List<IEmailAttachment> inline)
        throws MessagingException {
        // Text comes first and HTML last, because mail clients show the last alternative they can
        // render; swapping them would make text the preferred version.
        MimeMultipart alternative = new MimeMultipart("alternative");
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(textBody == null ? "" : textBody, UTF_8);
        alternative.addBodyPart(textPart);

        MimeBodyPart htmlPart = new MimeBodyPart();
        // The "html" subtype gives the part the type text/html; charset=UTF-8.
        htmlPart.setText(htmlBody, UTF_8, "html");
        if (inline.isEmpty()) {
            alternative.addBodyPart(htmlPart);
        } else {
            // The HTML is the first, root part of multipart/related, and the images that follow
            // are found through their Content-IDs.
            MimeMultipart related = new MimeMultipart("related");
            related.addBodyPart(htmlPart);
            for (IEmailAttachment image : inline) {
                related.addBodyPart(attachmentPart(image, Part.INLINE));
            }
            MimeBodyPart relatedPart = new MimeBodyPart();
            relatedPart.setContent(related);
            alternative.addBodyPart(relatedPart);
        }
        return alternative;
    }

    private static MimeBodyPart attachmentPart(IEmailAttachment attachment, String disposition)
        throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        // The file is read through the data source when the message content is written, so it must
        // still exist until the message is sent.
        FileDataSource source = new FileDataSource(attachment.file());
        part.setDataHandler(new DataHandler(source));
        part.setFileName(attachment.name());
        if (attachment.contentType() != null) {
            // When a content type is given it is set as an explicit header; otherwise the type is
            // left to the data handler.
            part.setHeader("Content-Type", attachment.contentType());
        }
        if (attachment.contentId() != null) {
            // A Content-ID needs angle brackets, so id "logo" becomes "<logo>", while the HTML
            // refers to it as "cid:logo".
            part.setContentID("<" + attachment.contentId() + ">");
        }
        part.setDisposition(disposition);
        return part;
    }

    private static void addRecipients(MimeMessage message, Message.RecipientType type, List<String> addresses)
        throws MessagingException {
        // A null list adds nothing; null and empty entries are skipped below.
        if (addresses == null) {
            return;
        }
        for (String address : addresses) {
            if (address != null && !address.isEmpty()) {
                // parse splits comma-separated text, so one entry may add several recipients.
                message.addRecipients(type, InternetAddress.parse(address));
            }
        }
    }

    private static String address(IEmailAddress address) {
        return address == null ? null : address.fullAddress();
    }

    /**
     * Always returns a non-null list, possibly empty, and drops null addresses.
     */
    private static List<String> addresses(Collection<IEmailAddress> addresses) {
        List<String> result = new ArrayList<>();
        if (addresses != null) {
            for (IEmailAddress address : addresses) {
                if (address != null) {
                    result.add(address.fullAddress());
                }
            }
        }
        return result;
    }
}
