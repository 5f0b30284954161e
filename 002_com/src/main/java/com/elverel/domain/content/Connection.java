/*
 * An immutable value that holds a connection's class, name and server. Two connections are equal
 * when all three fields are equal, with null matching null, and hashCode mixes the same three
 * fields, so instances work as set members and map keys.
 */
package com.elverel.domain.content;

import java.util.Objects;

/**
 * A data connection as the publish checks see it: its class, name and server.
 */
public class Connection {

    private final String m_dbClass;
    private final String m_name;
    private final String m_server;

    public Connection(String dbClass, String name, String server) {
        m_dbClass = dbClass;
        m_name = name;
        m_server = server;
    }

    public String getDbClass() {
        return m_dbClass;
    }

    public String getName() {
        return m_name;
    }

    public String getServer() {
        return m_server;
    }

    /**
     * The instanceof check means a subclass instance with the same three fields also compares
     * equal, and null gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Connection)) {
            return false;
        }
        Connection other = (Connection) o;
        return Objects.equals(m_dbClass, other.m_dbClass)
                && Objects.equals(m_name, other.m_name)
                && Objects.equals(m_server, other.m_server);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_dbClass, m_name, m_server);
    }

    @Override
    public String toString() {
        return "Connection{class=" + m_dbClass + ", name=" + m_name + ", server=" + m_server + "}";
    }
}
