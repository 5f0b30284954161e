/*
 * Wraps a plain .twb workbook, checked at construction, and returns that same file from both
 * getters, since nothing needs unpacking or repacking.
 */
package com.elverel.domain.publishing.bundles.transformation;

import java.io.File;

public class TwbZipUtils extends WorkbookZipUtils {
    protected final File m_originalWorkbook;

    public TwbZipUtils(final File workbook) {
        validateWorkbook(workbook, WorkbookType.TWB);
        m_originalWorkbook = workbook;
    }

    @Override
    public File getTwbFile() {
        return m_originalWorkbook;
    }

    @Override
    public File getWorkbook() {
        return m_originalWorkbook;
    }
}
