/*
 * Collects a connection's attributes, tables and joins, and exposes them through build as an
 * IParsedConnection. ConnectionParser fills one builder per connection element in parseSelf. It
 * adds tables and joins in getParsedConnection, which then calls build. The built object keeps no
 * copy of its own; each getter reads the builder's field when called.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.datasources.IParsedConnection;
import com.elverel.domain.content.recommendations.datasources.IParsedJoin;
import com.elverel.domain.content.recommendations.datasources.IParsedTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ParsedConnectionBuilder {

    /**
     * Set for every builder, federated ones included; the other string fields stay null for
     * federated connections and for any absent attribute.
     */
    private String m_class;
    private String m_dbName;
    private String m_server;
    /**
     * Kept as the raw attribute string; no number parsing is done.
     */
    private String m_port;
    private String m_schema;
    private String m_catalog;
    private String m_execCatalog;
    private String m_project;
    private String m_service;
    private String m_warehouse;

    /**
     * Filled by addAllParsedJoins, with duplicates kept, so repeated adds repeat entries.
     */
    private List<IParsedJoin> m_parsedJoins = new ArrayList<IParsedJoin>();
    private List<IParsedTable> m_parsedTables = new ArrayList<IParsedTable>();

    void setClass(String clazz) {
        m_class = clazz;
    }

    void setDbName(String dbName) {
        m_dbName = dbName;
    }

    void setServer(String server) {
        m_server = server;
    }

    void setPort(String port) {
        m_port = port;
    }

    void setSchema(String schema) {
        m_schema = schema;
    }

    void setCatalog(String catalog) {
        m_catalog = catalog;
    }

    void setExecCatalog(String execCatalog) {
        m_execCatalog = execCatalog;
    }

    void setProject(String project) {
        m_project = project;
    }

    void setService(String service) {
        m_service = service;
    }

    void setWarehouse(String warehouse) {
        m_warehouse = warehouse;
    }

    /**
     * Appends rather than replaces, so successive calls accumulate.
     */
    void addAllParsedJoins(Collection<IParsedJoin> parsedJoins) {
        m_parsedJoins.addAll(parsedJoins);
    }

    void addAllParsedTables(Collection<IParsedTable> parsedTables) {
        m_parsedTables.addAll(parsedTables);
    }

    public IParsedConnection build() {
        // The getters read the builder's fields at call time, so setters or adds after build show
        // through a connection already returned. getJoins and getTables hand out the builder's own
        // lists.
        return new IParsedConnection() {
            @Override
            public String getConnectionClass() {
                return m_class;
            }

            @Override
            public String getDatabase() {
                return m_dbName;
            }

            @Override
            public String getServer() {
                return m_server;
            }

            @Override
            public String getPort() {
                return m_port;
            }

            @Override
            public String getSchema() {
                return m_schema;
            }

            @Override
            public String getCatalog() {
                return m_catalog;
            }

            @Override
            public String getExecCatalog() {
                return m_execCatalog;
            }

            @Override
            public String getProject() {
                return m_project;
            }

            @Override
            public String getService() {
                return m_service;
            }

            @Override
            public String getWarehouse() {
                return m_warehouse;
            }

            @Override
            public Collection<IParsedJoin> getJoins() {
                return m_parsedJoins;
            }

            @Override
            public Collection<IParsedTable> getTables() {
                return m_parsedTables;
            }
        };
    }

}
