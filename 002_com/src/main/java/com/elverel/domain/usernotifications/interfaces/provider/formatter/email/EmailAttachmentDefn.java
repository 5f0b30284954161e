package com.elverel.domain.usernotifications.interfaces.provider.formatter.email;

import com.google.common.base.Strings;
import com.elverel.domain.usernotifications.internals.ImmutablesStyle;
import com.elverel.domain.usernotifications.models.Attachment;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.io.File;
import java.util.Optional;
import java.util.UUID;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal class used by immutables to generate the immutable class found
 * in:
 *
 * @see EmailAttachment
 */
@Value.Immutable
@ImmutablesStyle
abstract class EmailAttachmentDefn {
    private static final Logger LOGGER = LoggerFactory.getLogger(EmailAttachmentDefn.class);

    static final String DEFAULT_PNG_FILE_NAME = "tableauImage";
    static final String DEFAULT_PDF_FILE_NAME = "tableauPdf";
    /**
     * Maximum number of characters kept from the caller's file name, counted before the UUID
     * suffix and extension are added.
     */
    static final int FILE_NAME_LENGTH_LIMIT = 100;
    static final String PNG_FILE_EXTENSION = "png";
    static final String PDF_FILE_EXTENSION = "pdf";

    /**
     * Name of the attachment in the email.
     */
    public abstract String getName();

    /**
     * Mime-type of the attachment in the email.
     */
    public abstract String getMimeType();

    /**
     * The file to be sent as an attachment. If {@code empty} then an
     * {@link Attachment} must be supplied.
     */
    public abstract Optional<File> getFile();

    /**
     * The {@link Attachment} referencing the actual attachment object. If
     * {@code empty} then a {@link java.io.File} must be supplied.
     */
    public abstract Optional<Attachment> getAttachment();

    /**
     * Whether the attachment is meant for inline use (e.g. embedded images) inside
     * the email body content.
     */
    public abstract boolean isInline();

    /**
     * Builds email attachment for the png with given image name.
     *
     * @param file to be sent as an attachment
     * @param fileName name of the png
     */
    public static EmailAttachment png(final File file, final String fileName) {
        // Marked inline so the PNG can be embedded in the body. The name is freshly generated on
        // each call, so it never equals fileName.
        return EmailAttachment.builder()
                .withMimeType("image/png")
                .withName(buildPngAttachmentName(fileName))
                .withInline(true)
                .withFile(file)
                .build();
    }

    /**
     * Builds email attachment for the pdf with given doc name.
     *
     * @param file to be sent as an attachment
     * @param fileName name of the pdf
     */
    public static EmailAttachment pdf(final File file, final String fileName) {
        // Sent as an ordinary attachment, not inline. These factories set either a file or an
        // attachment, never both.
        return EmailAttachment.builder()
            .withMimeType("application/pdf")
            .withName(buildPdfAttachmentName(fileName))
            .withInline(false)
            .withFile(file)
            .build();
    }

    /**
     * Builds email attachment referencing the given previously persisted attachment.
     *
     * @param attachment previously persisted attachment
     * @param attachmentName name to give the attachment in the email
     * @param inline whether the attachment should be displayed inline in the email
     */
    public static EmailAttachment fromAttachment(
            final Attachment attachment, final String attachmentName, final boolean inline) {
        // The mime type comes from the persisted attachment. The name is used as given, with no
        // default, truncation or UUID suffix.
        return EmailAttachment.builder()
                .withMimeType(attachment.getMimeType())
                .withName(attachmentName)
                .withInline(inline)
                .withAttachment(attachment)
                .build();
    }

    private static String buildPngAttachmentName(final String fileName) {
        // A null or empty name falls back to the default, so the result never starts with a bare
        // hyphen.
        final String nonEmptyPngFileName = Strings.isNullOrEmpty(fileName) ? DEFAULT_PNG_FILE_NAME : fileName;

        return buildAttachmentName(nonEmptyPngFileName, PNG_FILE_EXTENSION);
    }

    private static String buildPdfAttachmentName(final String fileName) {
        final String nonEmptyPdfFileName = Strings.isNullOrEmpty(fileName) ? DEFAULT_PDF_FILE_NAME : fileName;

        return buildAttachmentName(nonEmptyPdfFileName, PDF_FILE_EXTENSION);
    }

    private static String buildAttachmentName(final String fileName, final String fileExtension) {
        // A random UUID is appended so that repeated calls for the same file name yield distinct attachment names.
        final String truncatedFileName = truncateFileName(fileName);

        // For example, "report" gives "report-<uuid>.pdf". A name of 150 characters keeps only its
        // first 100, so the result is at most 100 + 1 + 36 + 1 + 3 = 141 characters.
        return String.format("%s-%s.%s", truncatedFileName, UUID.randomUUID(), fileExtension);
    }

    private static String truncateFileName(final String fileName) {
        if (fileName.length() <= FILE_NAME_LENGTH_LIMIT) {
            return fileName;
        }

        final String message = String.format(
                "Truncating email attachment file name %s to max length of %s", fileName, FILE_NAME_LENGTH_LIMIT);
        // The full original name is logged before it is cut.
        LOGGER.warn("{}={}", LogVocabulary.Message, message);
        return fileName.substring(0, FILE_NAME_LENGTH_LIMIT);
    }
}
