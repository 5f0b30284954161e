package com.elverel.domain;

/**
 * What a PDF export of a view asks for: the size and scale of the viz, plus the page size and
 * orientation (as the ordinals of the subscription page options; null means the default).
 */
public class PdfExportProperties extends ImageExportProperties {
    private final Integer m_pageSizeOrdinal;
    private final Integer m_pageOrientationOrdinal;

    public PdfExportProperties(int vizHeight, int vizWidth, float scale, Integer pageSizeOrdinal,
                               Integer pageOrientationOrdinal) {
        super(vizHeight, vizWidth, scale);
        m_pageSizeOrdinal = pageSizeOrdinal;
        m_pageOrientationOrdinal = pageOrientationOrdinal;
    }

    public Integer getPageSizeOrdinal() {
        return m_pageSizeOrdinal;
    }

    public Integer getPageOrientationOrdinal() {
        return m_pageOrientationOrdinal;
    }
}
