package com.vallalor.databaseasset.marshaller.model;

/**
 * A table a data source reads: its name in the data source, its full name in the database
 * ({@code [schema].[table]}) and its schema (null if the full name has none).
 */
public final class TableAssetParams {

    private final String m_name;
    private final String m_fullName;
    private final String m_schema;

    public TableAssetParams(String name, String fullName, String schema) {
        m_name = name;
        m_fullName = fullName;
        m_schema = schema;
    }

    public String getName() {
        return m_name;
    }

    public String getFullName() {
        return m_fullName;
    }

    public String getSchema() {
        return m_schema;
    }
}
