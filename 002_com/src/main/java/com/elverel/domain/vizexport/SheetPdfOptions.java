/*
 * Extends the image options with page size and orientation for PDF exports.
 */
package com.elverel.domain.vizexport;

import java.util.Locale;

public class SheetPdfOptions extends SheetImageOptions {
    /**
     * Both ordinals are nullable Integers and are not compared by the inherited equals or
     * hashCode.
     */
    public final Integer pageSizeOrdinal;
    public final Integer pageOrientationOrdinal;

    public SheetPdfOptions(int width, int height, float pixelRatio, String language, Locale locale, Integer pageSizeOrdinal, Integer pageOrientationOrdinal) {
        super(width, height, pixelRatio, language, locale);
        this.pageSizeOrdinal = pageSizeOrdinal;
        this.pageOrientationOrdinal = pageOrientationOrdinal;
    }
}
