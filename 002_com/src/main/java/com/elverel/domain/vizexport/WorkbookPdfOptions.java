/*
 * Adds PDF page size and page layout strings to the shared export options, and always fixes the
 * file type to PDF.
 */
package com.elverel.domain.vizexport;

public class WorkbookPdfOptions extends WorkbookExportOptions {
    public String pageSize;
    public String pageLayout;

    public WorkbookPdfOptions(String languageCode, String localeCode, String pageSize, String pageLayout, String customizedViews) {
        super(languageCode, localeCode, FileType.PDF, customizedViews);

        this.pageSize = pageSize;
        this.pageLayout = pageLayout;
    }
}
