package com.vallalor.contentmodel.model.relation;

/**
 * A relation of a data source document that is a custom SQL query run on one of its connections.
 */
public class QueryRelation {

    private final String m_name;
    private final String m_query;
    private final String m_connectionName;

    public QueryRelation(String name, String query, String connectionName) {
        m_name = name;
        m_query = query;
        m_connectionName = connectionName;
    }

    public String getName() {
        return m_name;
    }

    /** The SQL text. */
    public String getQuery() {
        return m_query;
    }

    /** The name of the connection the query runs on. */
    public String getConnectionName() {
        return m_connectionName;
    }
}
