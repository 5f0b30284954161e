/*
 * Mutable, chainable holder for the optional printer inputs; an unset URL stays null and the
 * vizportal flag stays false.
 */
package com.elverel.domain.content.printer;

/**
 * Wrapper to support optional printer parameters for content type printers
 */
public class PrinterParameters implements IPrinterOptionalParameters {
    private String m_contentUrlWithParams;
    private boolean m_isFromVizportal;

    /**
     * Each setter returns this so calls chain, e.g. new
     * PrinterParameters().withContentUrlWithParams(url).withIsFromVizportal(true).
     */
    public PrinterParameters withContentUrlWithParams(final String value) {
        m_contentUrlWithParams = value;
        return this;
    }

    public PrinterParameters withIsFromVizportal(final boolean value) {
        m_isFromVizportal = value;
        return this;
    }

    @Override
    public String getContentUrlWithParams() {
        return m_contentUrlWithParams;
    }

    @Override
    public boolean getIsFromVizportal() {
        return m_isFromVizportal;
    }
}
