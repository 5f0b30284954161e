/*
 * Holds the builders and image list produced by a printer and turns the builders into strings on
 * every read, so text appended or deleted after construction shows up. The empty-result path in
 * ServerContentPrinterService passes one builder as both HTML and text.
 */
package com.elverel.domain.content.printer;

import com.elverel.domain.notifications.ImageEmailAttachment;

import java.util.List;

/**
 * Basic POJO to use to return the printer results
 */
@SuppressWarnings("checkstyle:HiddenField")
class PrinterResults implements IPrinterResults {
    private final StringBuilder m_imageOnlyHtml;
    private final StringBuilder m_imageOnlyText;
    private final List<ImageEmailAttachment> m_images;

    /**
     * The builders and the list are stored as given, not copied.
     */
    public PrinterResults(StringBuilder imageOnlyHtml, StringBuilder imageOnlyText, List<ImageEmailAttachment> images) {
        m_imageOnlyHtml = imageOnlyHtml;
        m_imageOnlyText = imageOnlyText;
        m_images = images;
    }

    @Override
    public List<ImageEmailAttachment> getImageAttachments() {
        return m_images;
    }

    @Override
    public String getImageOnlyHtml() {
        return m_imageOnlyHtml.toString();
    }

    public String getImageOnlyText() {
        return m_imageOnlyText.toString();
    }
}
