package com.elverel.recommendations.graph.domain;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Where;

/**
 * One connection of a datasource, with its tables and joins. Links in both directions are kept in
 * step by the setters and adders here.
 */
@Entity
@Table(name = "CONNECTIONS", schema = "recommendations")
public class RecommendationsConnectionEntity implements Serializable {

    /**
     * Tables within this connection.
     */
    @OneToMany(mappedBy = "connection", cascade = CascadeType.PERSIST)
    private final Set<RecommendationsTableEntity> tables = new HashSet<>();

    /**
     * Tables within this connection, filtered by table type. Only tables whose type = 'TABLE' will be stored in this
     * set.
     */
    @OneToMany(mappedBy = "connection", cascade = CascadeType.PERSIST)
    @Where(clause = "type='TABLE'")
    private final Set<RecommendationsTableEntity> tablesTypeTableOnly = new HashSet<>();

    /**
     * Joins belonging to this connection.
     */
    @OneToMany(mappedBy = "connection", cascade = CascadeType.PERSIST)
    private final Set<RecommendationsJoinEntity> joins = new HashSet<>();

    @Id
    @SequenceGenerator(name = "ConnectionsSeq", sequenceName = "recommendations.connections_id_seq", allocationSize = 1)
    @GeneratedValue(generator = "ConnectionsSeq")
    @Column(name = "ID")
    private int id;

    @ManyToOne
    @JoinColumn(name = "REC_DATASOURCES_ID")
    private RecommendationsDatasourceEntity datasourceEntity = null;

    @Column(name = "CLASS")
    private String connectionClass;

    @Column(name = "DATABASE")
    private String database;

    @Column(name = "SERVER")
    private String server;

    @Column(name = "RAW_SERVER")
    private String rawServer;

    @Column(name = "PORT")
    private int port;

    @Column(name = "DATA_CONNECTION_ID")
    private int dataConnectionId;

    @Column(name = "SCHEMA")
    private String schema;

    @Column(name = "CATALOG")
    private String catalog;

    @Column(name = "EXEC_CATALOG")
    private String execCatalog;

    @Column(name = "PROJECT")
    private String project;

    @Column(name = "SERVICE")
    private String service;

    @Column(name = "WAREHOUSE")
    private String warehouse;

    public RecommendationsConnectionEntity() {
    }

    @Override
    public String toString() {
        return String.format("[id=%1$s, server=%2$s, port=%3$s, db=%4$s]", id, server, port, database);
    }

    public int getId() {
        return id;
    }

    public String getRawServer() {
        return rawServer;
    }

    public String getServer() {
        return server;
    }

    public void setRawServer(String rawServer) {
        this.rawServer = rawServer;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getConnectionClass() {
        return connectionClass;
    }

    public void setConnectionClass(String connectionClass) {
        this.connectionClass = connectionClass;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getDataConnectionId() {
        return dataConnectionId;
    }

    public void setDataConnectionId(int dataConnectionId) {
        this.dataConnectionId = dataConnectionId;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getExecCatalog() {
        return execCatalog;
    }

    public void setExecCatalog(String execCatalog) {
        this.execCatalog = execCatalog;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    /**
     * Sets the datasource entity to be synced. To the other side, this will add this connection entity to the datasource
     * entity's connections set.
     * @param datasourceEntity the datasource entity
     */
    public void setDatasource(RecommendationsDatasourceEntity datasourceEntity) {
        this.datasourceEntity = datasourceEntity;
        // This and addConnection call each other; the loop ends because addConnection returns once
        // the connection is already in its set. A null datasource throws only after the field is
        // assigned.
        datasourceEntity.addConnection(this);
    }

    public RecommendationsDatasourceEntity getDatasource() {
        return datasourceEntity;
    }

    /**
     * Adds a table to be synced on this connection. To the other side, this will set the table entity's connection
     * to this connection.
     * @param tableEntity the table entity to be synced
     */
    public void addTable(RecommendationsTableEntity tableEntity) {
        // Adding the same table again is a no-op. The table's type is read only on the first add,
        // so a later type change does not move it into or out of tablesTypeTableOnly.
        if (tables.contains(tableEntity)) {
            return;
        }

        tables.add(tableEntity);

        // Also add the table to the table-type-only set if this is a table type table.
        if (tableEntity.getType() == RecommendationsTableEntity.Type.TABLE) {
            tablesTypeTableOnly.add(tableEntity);
        }

        tableEntity.setConnection(this);
    }

    public Set<RecommendationsTableEntity> getTables() {
        // Callers get a read-only view, so tables can only be added through addTable, which keeps
        // both sets consistent.
        return Collections.unmodifiableSet(tables);
    }

    // This is used to filter the tables to only be of type TABLE.
    public Set<RecommendationsTableEntity> getTablesTypeTableOnly() {
        return Collections.unmodifiableSet(tablesTypeTableOnly);
    }

    /**
     * Adds a join to be synced on this connection. To the other side, this will add this connection
     * to the connection field of the join entity.
     * @param joinEntity the join entity to be synced
     */
    public void addJoin(RecommendationsJoinEntity joinEntity) {
        if (joins.contains(joinEntity)) {
            return;
        }

        joins.add(joinEntity);
        joinEntity.setConnection(this);
    }

    public Set<RecommendationsJoinEntity> getJoins() {
        return joins;
    }

    public String getSiteId() {
        RecommendationsDatasourceEntity datasourceEntity = getDatasource();
        // Returns null when there is no datasource or it has no site id; that gives an empty site
        // segment in the fully qualified name.
        if (datasourceEntity != null && datasourceEntity.getSiteId() != null) {
            return datasourceEntity.getSiteId().toString();
        }
        return null;
    }

    public String getFullyQualifiedName() {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("siteId", getSiteId());
        queryParams.put("server", server);
        // Port is a primitive, so it is always present and reads "0" when never set.
        queryParams.put("port", Integer.toString(port));
        queryParams.put("dbname", database);
        queryParams.put("service", service);
        queryParams.put("schema", schema);
        // The upper-case key must match the key read in buildFullyQualifiedConnection, or the
        // catalog segment comes out empty.
        queryParams.put("CATALOG", catalog);
        queryParams.put("project", project);
        queryParams.put("warehouse", warehouse);
        return buildFullyQualifiedConnection(queryParams);
    }

    private static void appendQueryParameter(StringBuilder builder, Map<String, String> queryParams, String key) {
        builder.append(":");
        // The separator is always written and a null or missing value adds nothing, so the output
        // always has nine colon-led segments.
        if (queryParams.getOrDefault(key, null) != null) {
            builder.append(queryParams.get(key));
        }
    }

    /**
     * Builds ":siteId:server:port:dbname:service:schema:CATALOG:project:warehouse". For example,
     * site 5, server "db", port 5432, dbname "sales" and nothing else gives
     * ":5:db:5432:sales:::::". The passed map must be mutable, since dbname and port are written
     * into it.
     */
    public static String buildFullyQualifiedConnection(Map<String, String> queryParams) {
        // The database name defaults to an empty string and the port to 0
        String dbname = queryParams.getOrDefault("dbname", "");
        // getOrDefault only substitutes "" when the key is absent; a key mapped to null stays
        // null, which still prints as an empty segment.
        queryParams.put("dbname", dbname);

        // "0" is used only when the key is absent, not when it maps to null.
        if (!queryParams.containsKey("port")) {
            queryParams.put("port", "0");
        }

        StringBuilder builder = new StringBuilder();
        appendQueryParameter(builder, queryParams, "siteId");
        appendQueryParameter(builder, queryParams, "server");
        appendQueryParameter(builder, queryParams, "port");
        appendQueryParameter(builder, queryParams, "dbname");
        appendQueryParameter(builder, queryParams, "service");
        appendQueryParameter(builder, queryParams, "schema");
        appendQueryParameter(builder, queryParams, "CATALOG");
        appendQueryParameter(builder, queryParams, "project");
        appendQueryParameter(builder, queryParams, "warehouse");
        return builder.toString();
    }
}
