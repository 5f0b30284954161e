package com.elverel.domain.usernotifications.interfaces.provider.formatter.slack;

import com.elverel.domain.usernotifications.internals.ImmutablesStyle;
import com.elverel.domain.usernotifications.models.Attachment;

import java.io.File;
import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@ImmutablesStyle
abstract class SlackAttachmentDefn
{
    public abstract String getName();

    public abstract String getMimeType();

    public abstract Optional<File> getFile();

    public abstract Optional<Attachment> getAttachment();

    /**
     * Creates a slack attachment from a file containing a png image.
     *
     * @param file     file containing the png image
     * @param fileName attachment name without extension
     * @return a slack attachment
     */
    public static SlackAttachment png( File file, String fileName )
    {
        // The extension is appended to the name, e.g. "report" becomes "report.png". Only the file
        // is set; the attachment stays empty.
        return SlackAttachment.builder()
                .withMimeType( "image/png" )
                .withName( fileName + ".png" )
                .withFile( file )
                .build();
    }

    /**
     * Creates a slack attachment from a file containing a pdf document.
     *
     * @param file     file containing the pdf document
     * @param fileName attachment name without extension
     * @return a slack attachment
     */
    public static SlackAttachment pdf( File file, String fileName )
    {
        // As with png: "report" becomes "report.pdf", and only the file is set.
        return SlackAttachment.builder()
                .withMimeType( "application/pdf" )
                .withName( fileName + ".pdf" )
                .withFile( file )
                .build();
    }

    /**
     * The name is used as given, with no extension added. The mime type comes from the attachment,
     * and the file stays empty.
     */
    public static SlackAttachment fromAttachment( Attachment attachment, String fileName )
    {
        return SlackAttachment.builder()
                .withMimeType( attachment.getMimeType() )
                .withName( fileName )
                .withAttachment( attachment )
                .build();
    }
}
