/*
 * Adds pixel dimensions and a pixel ratio to the shared sheet options and defines value equality.
 * equals and hashCode let two option objects that would render the same image be treated as one.
 */
package com.elverel.domain.vizexport;

import java.util.Locale;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class SheetImageOptions extends SheetExportOptions {
    public final int width;
    public final int height;
    public final float pixelRatio;

    /**
     * Zero width, height and pixelRatio are the defaults when no size is given.
     */
    public SheetImageOptions(String language, Locale locale) {
        this(0, 0, 0.0f, language, locale);
    }

    public SheetImageOptions(int width, int height, float pixelRatio, String language, Locale locale) {
        super(language, locale);
        this.width = width;
        this.height = height;
        this.pixelRatio = pixelRatio;
    }

    /**
     * Compares only language, locale, width, height and pixelRatio. Inherited timeout,
     * minDataTime, useDeviceSpecificDashboards and showCommandsQueryStr are ignored, so objects
     * that differ only in those are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        // instanceof also accepts subclasses, so a SheetPdfOptions can equal a plain
        // SheetImageOptions with the same fields, whatever its page ordinals.
        if (!(obj instanceof SheetImageOptions)) return false;

        SheetImageOptions x = (SheetImageOptions)obj;

        // fields do NOT need to be equal pointers, they are just needed to produce the same results
        if (this.language != x.language && (this.language == null || !this.language.equals(x.language)))
            return false;
        if (this.locale != x.locale && (this.locale == null || !this.locale.equals(x.locale)))
            return false;
        // The pixel ratio matches within 0.00001, so 2.0f and 2.000001f count as equal, while 2.0f
        // and 2.001f do not.
        if (this.width != x.width || this.height != x.height || !(Math.abs(pixelRatio - x.pixelRatio) < 0.00001))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes the fields that equals compares, except pixelRatio, which equals matches only
        // within a tolerance.
        return new HashCodeBuilder(17, 31)
                .append(this.width)
                .append(this.height)
                .append(this.language)
                .append(this.locale)
                .toHashCode();
    }
}
