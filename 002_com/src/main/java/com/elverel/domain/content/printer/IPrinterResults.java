package com.elverel.domain.content.printer;

import com.elverel.domain.notifications.ImageEmailAttachment;

import java.util.List;

/**
 * Holds the private data of the results of an IPrinter PrintView call.
 *
 */
public interface IPrinterResults
{
    /**
     * @return the pdf attachments for the PrintToPdf generated content.
     */
    List<ImageEmailAttachment> getImageAttachments();

    /**
     * @return the string for the message sections of a PrintToEmail generated email, that populates only the body
     * with a summary of the image content, which is actually sent as pdf attachments. The format should be HTML.
     */
    String getImageOnlyHtml();

    /**
     * @return the string for the message sections of a PrintToEmail generated email, that populates only the body
     * with a summary of the image content, which is actually sent as pdf attachments. The format should be regular text.
     */
    String getImageOnlyText();
}
