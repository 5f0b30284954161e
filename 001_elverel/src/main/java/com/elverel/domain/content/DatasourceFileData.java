/*
 * Pairs a file, passed on to the FileData constructor, with its datasource;
 * IDatasourceService.getDatasourceFile returns this type.
 */
package com.elverel.domain.content;

import com.elverel.domain.FileData;

import java.io.File;

public class DatasourceFileData extends FileData {

    private final IDatasource m_datasource;

    public DatasourceFileData(File xmlFile, IDatasource datasource) {
        super(xmlFile);
        m_datasource = datasource;
    }

    public IDatasource getDatasource() {
        return m_datasource;
    }
}
