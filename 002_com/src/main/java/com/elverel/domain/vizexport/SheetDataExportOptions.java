/*
 * Adds an output format to the shared sheet export options for data exports.
 */
package com.elverel.domain.vizexport;

import java.util.Locale;

public class SheetDataExportOptions extends SheetExportOptions {
    public String format;

    public SheetDataExportOptions(String language, Locale locale) {
        super(language, locale);
        // The public, non-final field starts as "json" and may be overwritten after construction.
        format = "json"; //$NON-NLS-1$
    }
}
