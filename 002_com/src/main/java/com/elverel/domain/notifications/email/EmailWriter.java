/*
 * Assembles emails in a mutable builder whose with* methods set or append a field and return the
 * same writer for chaining. createEmail copies the current state into an immutable Email, so later
 * changes to the writer do not reach emails already made. Addresses are small lambdas that build
 * their header text each time fullAddress is called.
 */
package com.elverel.domain.notifications.email;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.internet.InternetAddress;

/**
 * Puts an email together in memory. Each call of createEmail makes a new email from what was given
 * so far.
 */
public class EmailWriter implements IEmailWriter {
    /**
     * Sender, reply-to, subject, bodies and org id are replaced by each setter call.
     */
    private IEmailAddress m_sender;
    private IEmailAddress m_replyTo;
    /**
     * The recipient and attachment lists only grow and are never cleared, so a second createEmail
     * on the same writer still carries every earlier recipient and attachment.
     */
    private final List<IEmailAddress> m_toRecipients = new ArrayList<>();
    private final List<IEmailAddress> m_bccRecipients = new ArrayList<>();
    private String m_subject;
    private String m_htmlBody;
    private String m_textBody;
    private final List<IEmailAttachment> m_attachments = new ArrayList<>();
    private String m_orgId;

    /**
     * An address without a shown name.
     */
    public static IEmailAddress newAddress(String address) {
        return newAddress(address, null);
    }

    /**
     * An address shown with a name; a null name shows the address alone.
     */
    public static IEmailAddress newAddress(String address, String personal) {
        // Formatting is deferred: each fullAddress call runs format again instead of storing a
        // string.
        return () -> format(address, personal);
    }

    private static String format(String address, String personal) {
        // An empty name counts as no name, so the address comes back exactly as given, without
        // being parsed.
        if (personal == null || personal.isEmpty()) {
            return address;
        }
        // InternetAddress puts the name before the address, which goes in angle brackets.
        // toUnicodeString quotes a name containing special characters such as a comma and keeps
        // non-ASCII characters unencoded.
        try {
            return new InternetAddress(address, personal, "UTF-8").toUnicodeString();
        } catch (UnsupportedEncodingException e) {
            // The exception comes only from the charset name, and UTF-8 is always supported, so
            // this rethrow is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IEmailWriter withSender(IEmailAddress sender) {
        m_sender = sender;
        return this;
    }

    @Override
    public IAddressCreator withSender() {
        // Each create call wraps the bare address without a name and replaces the sender, then
        // returns this writer so chaining can continue.
        return address -> withSender(newAddress(address));
    }

    @Override
    public IEmailWriter withToRecipient(IEmailAddress recipient) {
        m_toRecipients.add(recipient);
        return this;
    }

    @Override
    public IAddressCreator withToRecipients() {
        // Each create call appends one more to-recipient; it never replaces earlier ones.
        return address -> withToRecipient(newAddress(address));
    }

    @Override
    public IEmailWriter withBccRecipients(Collection<IEmailAddress> recipients) {
        // A null collection throws NullPointerException from addAll, whereas withAttachments
        // ignores null.
        m_bccRecipients.addAll(recipients);
        return this;
    }

    @Override
    public IEmailWriter withReplyTo(IEmailAddress replyTo) {
        m_replyTo = replyTo;
        return this;
    }

    @Override
    public IEmailWriter withSubject(String subject) {
        m_subject = subject;
        return this;
    }

    @Override
    public IEmailWriter withHtmlBody(String html) {
        m_htmlBody = html;
        return this;
    }

    @Override
    public IEmailWriter withTextBody(String text) {
        m_textBody = text;
        return this;
    }

    @Override
    public IEmailWriter withAttachments(Collection<? extends IEmailAttachment> attachments) {
        if (attachments != null) {
            m_attachments.addAll(attachments);
        }
        return this;
    }

    @Override
    public IEmailWriter withOrgId(String orgId) {
        m_orgId = orgId;
        return this;
    }

    @Override
    public IEmail createEmail() {
        // Fresh copies of the three lists keep this email separate from later additions to the
        // writer.
        return new Email(m_sender, m_replyTo, new ArrayList<>(m_toRecipients), new ArrayList<>(m_bccRecipients),
            m_subject, m_htmlBody, m_textBody, new ArrayList<>(m_attachments), m_orgId);
    }

    /**
     * An immutable snapshot of one email; every getter returns what was captured in createEmail.
     */
    private static final class Email implements IEmail {
        private final IEmailAddress m_sender;
        private final IEmailAddress m_replyTo;
        private final List<IEmailAddress> m_toRecipients;
        private final List<IEmailAddress> m_bccRecipients;
        private final String m_subject;
        private final String m_htmlBody;
        private final String m_textBody;
        private final List<IEmailAttachment> m_attachments;
        private final String m_orgId;

        Email(IEmailAddress sender, IEmailAddress replyTo, List<IEmailAddress> toRecipients,
              List<IEmailAddress> bccRecipients, String subject, String htmlBody, String textBody,
              List<IEmailAttachment> attachments, String orgId) {
            m_sender = sender;
            m_replyTo = replyTo;
            // Callers that try to change the returned lists get UnsupportedOperationException.
            m_toRecipients = Collections.unmodifiableList(toRecipients);
            m_bccRecipients = Collections.unmodifiableList(bccRecipients);
            m_subject = subject;
            m_htmlBody = htmlBody;
            m_textBody = textBody;
            m_attachments = Collections.unmodifiableList(attachments);
            m_orgId = orgId;
        }

        @Override
        public IEmailAddress sender() {
            return m_sender;
        }

        @Override
        public IEmailAddress replyTo() {
            return m_replyTo;
        }

        @Override
        public Collection<IEmailAddress> toRecipients() {
            return m_toRecipients;
        }

        @Override
        public Collection<IEmailAddress> ccRecipients() {
            // The writer has no CC setter, so CC is always empty.
            return Collections.emptyList();
        }

        @Override
        public Collection<IEmailAddress> bccRecipients() {
            return m_bccRecipients;
        }

        @Override
        public String subject() {
            return m_subject;
        }

        @Override
        public IEmailHtmlBody htmlBody() {
            // A new body object is returned on each call; it is never null, but its content may
            // be.
            return new IEmailHtmlBody() {
                @Override
                public String content() {
                    return m_htmlBody;
                }

                @Override
                public int size() {
                    return m_htmlBody == null ? 0 : m_htmlBody.length();
                }
            };
        }

        @Override
        public IEmailTextBody textBody() {
            return new IEmailTextBody() {
                @Override
                public String content() {
                    return m_textBody;
                }

                @Override
                public int size() {
                    return m_textBody == null ? 0 : m_textBody.length();
                }
            };
        }

        @Override
        public List<IEmailAttachment> attachments() {
            return m_attachments;
        }

        @Override
        public String orgId() {
            return m_orgId;
        }

        @Override
        public String toShortString() {
            // Example: a sender, two to-recipients and three BCC give "from S to A, B and 3 bcc:
            // Subject". A null sender prints "null", and BCC addresses are counted but not listed.
            return "from " + (m_sender == null ? null : m_sender.fullAddress()) + " to "
                + m_toRecipients.stream().map(IEmailAddress::fullAddress).collect(Collectors.joining(", "))
                + (m_bccRecipients.isEmpty() ? "" : " and " + m_bccRecipients.size() + " bcc")
                + ": " + m_subject;
        }
    }
}
