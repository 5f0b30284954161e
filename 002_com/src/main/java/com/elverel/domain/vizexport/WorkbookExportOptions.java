package com.elverel.domain.vizexport;

/**
 * Class containing options for exporting workbooks.
 */
public class WorkbookExportOptions {
    public final String localeCode;
    public final String languageCode;
    /**
     * Unlike the other fields, fileType is not final and can be changed after construction.
     */
    public FileType fileType;
    public final String customizedViews;

    public enum FileType {
        PDF,
        PPTX
    }

    /**
     * Create a WorkbookExportOptions
     * @param languageCode Language code for the export
     * @param localeCode Locale code for the export
     * @param fileType filetype that is being exported
     */
    public WorkbookExportOptions(String languageCode, String localeCode, FileType fileType) {
        // Options built this way always have null customizedViews.
        this(languageCode, localeCode, fileType, null);
    }

    /**
     * Constructor
     * @param languageCode Language code for the export
     * @param localeCode Locale code for the export
     * @param fileType filetype that is being exported
     * @param customizedViews customized views
     */
    public WorkbookExportOptions(String languageCode,
                                 String localeCode,
                                 FileType fileType,
                                 String customizedViews) {
        this.languageCode = languageCode;
        this.localeCode = localeCode;
        this.fileType = fileType;
        this.customizedViews = customizedViews;
    }

}
