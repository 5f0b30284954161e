package com.elverel.catalog;

/**
 * The connection returned by {@link GetTablesForCRASSByLuidsQuery}, as the catalog client hands it
 * to its callers.
 */
public class GetTablesForCRASSByLuidsQueryResponse {
    private final GetTablesForCRASSByLuidsQuery.DatabaseTablesConnection m_databaseTablesConnection;

    public GetTablesForCRASSByLuidsQueryResponse(GetTablesForCRASSByLuidsQuery.DatabaseTablesConnection databaseTablesConnection) {
        m_databaseTablesConnection = databaseTablesConnection;
    }

    public GetTablesForCRASSByLuidsQuery.DatabaseTablesConnection getDatabaseTablesConnection() {
        return m_databaseTablesConnection;
    }
}
