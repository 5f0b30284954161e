/*
 * Turns the email attachments described by a notification into IEmailAttachment objects for the
 * email writer. An attachment that already carries a local file is wrapped directly. For any other
 * attachment, its stored content is fetched through the attachment service inside a single-site
 * query run as the site's service process user, and it is dropped if that fetch fails with a
 * checked exception. Each conversion takes a fresh content id from a supplier, which defaults to
 * random UUID strings.
 */
package com.elverel.domain.usernotifications.channels.email;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.attachments.UserNotificationsAttachmentService;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailAttachment;
import com.elverel.domain.usernotifications.models.Attachment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class AttachmentHandler {

    private final UserNotificationsAttachmentService m_attachmentService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    /**
     * Source of content ids; every convertAttachment call takes exactly one value from it.
     */
    private final Supplier<String> m_contentIdSupplier;

    @Autowired
    AttachmentHandler(UserNotificationsAttachmentService attachmentService,
                      ISingleSiteQueryHandler singleSiteQueryHandler,
                      IAuthorizationService authorizationService,
                      ISiteService siteService) {
        // Default wiring uses random UUID strings, so content ids differ between attachments and
        // between emails.
        this(
                attachmentService,
                singleSiteQueryHandler,
                authorizationService,
                siteService,
                () -> UUID.randomUUID().toString());
    }

    /**
     * Accepts any id supplier, so content ids can be made predictable.
     */
    AttachmentHandler(UserNotificationsAttachmentService attachmentService,
                      ISingleSiteQueryHandler singleSiteQueryHandler,
                      IAuthorizationService authorizationService,
                      ISiteService siteService,
                      Supplier<String> contentIdSupplier) {
        m_attachmentService = attachmentService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_contentIdSupplier = contentIdSupplier;
    }

    /**
     * Keeps the input keys. Each value is converted against the same siteId, and one that converts
     * to null is left out.
     */
    Map<String, IEmailAttachment> convertAttachments(int siteId, Map<String, EmailAttachment> emailAttachments) {
        // A new map is built on every call and the input map is left unchanged; an empty input
        // gives an empty result.
        Map<String, IEmailAttachment> converted = new HashMap<>();
        emailAttachments.forEach((key, value) -> {
            IEmailAttachment attachment = convertAttachment(siteId, value);
            if (attachment != null) {
                converted.put(key, attachment);
            }
        });
        return converted;
    }

    IEmailAttachment convertAttachment(int siteId, EmailAttachment emailAttachment) {
        // Taken before the branches, so an id is used up even when the attachment ends up dropped.
        final String contentId = m_contentIdSupplier.get();

        // A present local file wins, and any stored attachment reference is then ignored.
        if (emailAttachment.getFile().isPresent()) {
            return new EmailAttachmentAdapter(emailAttachment, contentId);
        }

        // An empty reference and a null file from getAttachmentContent both end as null, because
        // Optional.map turns a null result into empty; convertAttachments then leaves the entry
        // out.
        return emailAttachment.getAttachment()
                .map(attachment -> getAttachmentContent(siteId, attachment))
                .map(file -> new EmailAttachmentAdapter(emailAttachment, contentId, file))
                .orElse(null);
    }

    private File getAttachmentContent(int siteId, Attachment attachment) {
        // The content is read as the site's service process user, not as the recipient.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);

        try {
            // The fetch runs through the single-site handler, scoped to siteId and the luid of
            // that service user.
            return m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId,
                    siteLuid,
                    () -> m_attachmentService.getAttachment(attachment));
        } catch (RuntimeException rex) {
            // Unchecked exceptions propagate and abort the whole conversion; only checked ones
            // become null.
            throw rex;
        } catch (Exception ex) {
            // A checked failure drops only this attachment, and nothing is logged.
            return null;
        }
    }

    /**
     * Presents an EmailAttachment plus its resolved file and content id as IEmailAttachment; the
     * name, MIME type and inline flag are read from the wrapped attachment on each call.
     */
    static final class EmailAttachmentAdapter implements IEmailAttachment {

        private final EmailAttachment m_attachment;
        private final File m_file;
        private final String m_contentId;

        /**
         * Precondition: attachment.getFile() must be present; convertAttachment checks this before
         * using this form.
         */
        EmailAttachmentAdapter(EmailAttachment attachment, String contentId) {
            this(attachment, contentId, attachment.getFile().get());
        }

        EmailAttachmentAdapter(EmailAttachment attachment, String contentId, File file) {
            m_attachment = attachment;
            m_file = file;
            m_contentId = contentId;
        }

        @Override public String name() {
            return m_attachment.getName();
        }

        @Override public String contentId() {
            return m_contentId;
        }

        @Override public String contentType() {
            return m_attachment.getMimeType();
        }

        @Override public File file() {
            return m_file;
        }

        /**
         * Deletes the resolved file on disk, which in the local-file form is the attachment's own
         * file.
         */
        @Override public void deleteFile() {
            file().delete();
        }

        /**
         * Read from the file system on each call, so it reports 0 once the file is deleted or
         * missing.
         */
        @Override public long size() {
            return file().length();
        }

        @Override
        public String contentDisposition() {
            // Standard MIME disposition values: inline for parts shown within the message body,
            // attachment for the rest.
            return m_attachment.isInline()
                    ? "inline"
                    : "attachment";
        }
    }
}
