package com.vallalor.contentmodel.model;

/**
 * A named connection of a data source document and the class of database it connects to
 * (the connection's {@code class} attribute, "postgres", "sqlserver", ...).
 */
public class Connection {

    private final String m_name;
    private final String m_connectionClass;

    public Connection(String name, String connectionClass) {
        m_name = name;
        m_connectionClass = connectionClass;
    }

    public String getName() {
        return m_name;
    }

    public String getConnectionClass() {
        return m_connectionClass;
    }
}
