package com.elverel.catalog;

/**
 * The connection returned by {@link GetDatabasesForCRASSByLuidsQuery}, as the catalog client hands it
 * to its callers.
 */
public class GetDatabasesForCRASSByLuidsQueryResponse {
    private final GetDatabasesForCRASSByLuidsQuery.DatabasesConnection m_databasesConnection;

    public GetDatabasesForCRASSByLuidsQueryResponse(GetDatabasesForCRASSByLuidsQuery.DatabasesConnection databasesConnection) {
        m_databasesConnection = databasesConnection;
    }

    public GetDatabasesForCRASSByLuidsQuery.DatabasesConnection getDatabasesConnection() {
        return m_databasesConnection;
    }
}
