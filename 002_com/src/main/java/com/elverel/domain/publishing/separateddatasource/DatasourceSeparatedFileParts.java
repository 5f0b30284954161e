/*
 * Immutable holder pairing the two files split out of one datasource, the separated datasource
 * file and its TDS file, fixed by the constructor.
 */
package com.elverel.domain.publishing.separateddatasource;

import java.io.File;

public class DatasourceSeparatedFileParts
{
    private final File m_separatedDatasource;
    private final File m_tdsFile;

    /**
     * Neither argument is checked, so either getter may return null.
     */
    public DatasourceSeparatedFileParts(File separatedDatasource, File tdsFile)
    {
        this.m_separatedDatasource = separatedDatasource;
        this.m_tdsFile = tdsFile;
    }

    public File getSeparatedDatasourceFile()
    {
        return m_separatedDatasource;
    }

    public File getTdsFile()
    {
        return m_tdsFile;
    }
}
