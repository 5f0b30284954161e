package com.elverel.domain;

import java.io.File;
import java.util.Date;

/**
 * The file an export of a view or workbook (image, PDF, PowerPoint, crosstab) produced, when it was
 * generated and whether its content is specific to the user it was made for (so it must not be
 * shared with others).
 */
public class ExportFile {
    private final File m_exportFile;
    private final Date m_generatedAt;
    private final boolean m_userSpecific;

    public ExportFile(File exportFile, Date generatedAt, boolean userSpecific) {
        m_exportFile = exportFile;
        m_generatedAt = generatedAt;
        m_userSpecific = userSpecific;
    }

    public File getExportFile() {
        return m_exportFile;
    }

    public Date getGeneratedAt() {
        return m_generatedAt;
    }

    public boolean isUserSpecific() {
        return m_userSpecific;
    }
}
