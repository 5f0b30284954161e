package com.vallalor.databaseasset.marshaller.model;

import java.util.Collections;
import java.util.List;

/**
 * A database a data source connects to, as its connection describes it: the name of the
 * connection, the database's name, the connection class, an identifier that tells databases of
 * the same name apart (server and port, or file path), the kind of database, and the tables read
 * from it.
 */
public final class DatabaseAssetParams {

    private final String m_connectionName;
    private final String m_databaseName;
    private final String m_connectionType;
    private final String m_internalIdentifier;
    private final DatabaseTypeProperties m_databaseAssetTypeProperties;
    private final List<TableAssetParams> m_tableAssetParams;

    public DatabaseAssetParams(String connectionName, String databaseName, String connectionType,
                               String internalIdentifier, DatabaseTypeProperties databaseAssetTypeProperties,
                               List<TableAssetParams> tableAssetParams) {
        m_connectionName = connectionName;
        m_databaseName = databaseName;
        m_connectionType = connectionType;
        m_internalIdentifier = internalIdentifier;
        m_databaseAssetTypeProperties = databaseAssetTypeProperties;
        m_tableAssetParams = tableAssetParams == null ? Collections.emptyList() : Collections.unmodifiableList(tableAssetParams);
    }

    public String getConnectionName() {
        return m_connectionName;
    }

    public String getDatabaseName() {
        return m_databaseName;
    }

    public String getConnectionType() {
        return m_connectionType;
    }

    public String getInternalIdentifier() {
        return m_internalIdentifier;
    }

    public DatabaseTypeProperties getDatabaseAssetTypeProperties() {
        return m_databaseAssetTypeProperties;
    }

    public List<TableAssetParams> getTableAssetParams() {
        return m_tableAssetParams;
    }
}
