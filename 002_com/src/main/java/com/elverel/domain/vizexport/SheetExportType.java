/*
 * Lists the sheet export kinds, each with a numeric id and the prefix and suffix used to build
 * file names.
 */
package com.elverel.domain.vizexport;

public enum SheetExportType {
    @SuppressWarnings("unused")
    PNG(0, "sheetimage", ".png"),
    @SuppressWarnings("unused")
    CSV(1, "csvexport", ".csv"),
    @SuppressWarnings("unused")
    PDF(2, "pdfexport", ".pdf"),
    @SuppressWarnings("unused")
    CROSSTAB_EXCEL(3, "crosstabexcel", ".xlsx"),
    PPTX(4, "powerpointexport", ".pptx"),
    ;

    /**
     * Ids are stored explicitly rather than taken from ordinal(), so they do not change if the
     * constants are reordered.
     */
    private final int m_id;
    private final String m_filePrefix;
    private final String m_fileSuffix;

    /**
     * For example, PNG gives id 0, prefix "sheetimage" and suffix ".png", and PPTX gives id 4,
     * "powerpointexport" and ".pptx".
     */
    private SheetExportType(int id, String filePrefix, String fileSuffix)
    {
        m_id = id;
        m_filePrefix = filePrefix;
        m_fileSuffix = fileSuffix;
    }
    public int getId() { return m_id; }
    public String getFilePrefix() { return m_filePrefix; }
    public String getFileSuffix() { return m_fileSuffix; }
}
