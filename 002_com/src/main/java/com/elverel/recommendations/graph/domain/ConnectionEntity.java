/*
 * Maps one database connection row, keeps its links to a datasource, tables and joins, and builds
 * a colon-separated key from its connection fields. Relationship setters and adders call into the
 * other side, and contains checks on the sets stop these mutual calls after one round. Tables are
 * held twice, in a full set and in a set loaded with a type filter, and addTable keeps both in
 * step in memory. getFullyQualifiedName gathers the fields into a map, and the static builder
 * turns that map into nine colon-led segments in a fixed order.
 */
package com.elverel.recommendations.graph.domain;

import com.elverel.recommendations.graph.GraphParameters;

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
 * Represents the connection to a database used by a datasource.
 */
@Entity
@Table(name = "CONNECTIONS", schema = GraphParameters.SCHEMA_NAME)
public class ConnectionEntity {

    /**
     * Both table sets are mapped by the table's connection field, so they read the same rows; this
     * set holds tables of every type.
     */
    @OneToMany(mappedBy = "connection", cascade = CascadeType.PERSIST)
    private final Set<TableEntity> tables = new HashSet<>();

    /** Only the tables of type TABLE. */
    @OneToMany(mappedBy = "connection", cascade = CascadeType.PERSIST)
    @Where(clause = "type='TABLE'")
    private final Set<TableEntity> tablesTypeTableOnly = new HashSet<>();

    @OneToMany(mappedBy = "connection", cascade = CascadeType.PERSIST)
    private final Set<JoinEntity> joins = new HashSet<>();

    /**
     * Owning side of the datasource link, so the REC_DATASOURCES_ID column is written from this
     * field and not from the datasource's connections set.
     */
    @ManyToOne
    @JoinColumn(name = "REC_DATASOURCES_ID")
    private DatasourceEntity datasourceEntity = null;

    // Primary Key.
    @Id
    @SequenceGenerator(name = "ConnectionsSeq",
                       sequenceName = "connections_id_seq",
                       schema = GraphParameters.SCHEMA_NAME,
                       allocationSize = 1)
    @GeneratedValue(generator = "ConnectionsSeq")
    @Column(name = "ID")
    private int id;

    @Column(name = "CLASS")
    private String connectionClass;

    @Column(name = "DATABASE")
    private String database;

    @Column(name = "SERVER")
    private String server;

    @Column(name = "RAW_SERVER")
    private String rawServer;

    /**
     * Primitive int, so an unset port is 0 and getFullyQualifiedName writes it as "0".
     */
    @Column(name = "PORT")
    private int port;

    @Column(name = "DATA_CONNECTION_ID")
    private int dataConnectionId;

    @Column(name = "SCHEMA")
    private String schema;

    @Column(name = "CATALOG")
    private String catalog;

    @Column(name = "PROJECT")
    private String project;

    @Column(name = "SERVICE")
    private String service;

    @Column(name = "WAREHOUSE")
    private String warehouse;

    public ConnectionEntity() {}

    @Override
    public String toString() {
        return String.format("[id=%1$s, server=%2$s, port=%3$s, db=%4$s]", id, server, port, database);
    }

    public int getId() {
        return this.id;
    }

    public String getRawServer() {
        return this.rawServer;
    }

    public String getServer() {
        return this.server;
    }

    public void setRawServer(String rawServer) {
        this.rawServer = rawServer;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getConnectionClass() {
        return this.connectionClass;
    }

    public void setConnectionClass(String connectionClass) {
        this.connectionClass = connectionClass;
    }

    public int getPort() {
        return this.port;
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
        return this.database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    /**
     * Sets this datasource, and associates the datasource with this connection.
     * @param datasourceEntity the datasource which uses this connection.
     */
    public void setDatasource(DatasourceEntity datasourceEntity) {
        // Requires a non-null datasource, because it is dereferenced next. The datasource's
        // addConnection adds this connection and calls back here once; that second call finds the
        // connection already in the set and returns, which ends the cycle.
        this.datasourceEntity = datasourceEntity;
        datasourceEntity.addConnection(this);
    }

    public DatasourceEntity getDatasource() {
        return this.datasourceEntity;
    }

    public void addTable(TableEntity tableEntity) {
        // A table that is already held is skipped, so repeat adds and re-entry through the link
        // below change nothing.
        if (tables.contains(tableEntity)) return;
        tables.add(tableEntity);
        // Mirrors the @Where filter in memory, so the TABLE-only set matches the filtered mapping
        // without reloading the entity.
        if (tableEntity.getType() == TableEntity.Type.TABLE) tablesTypeTableOnly.add(tableEntity);
        tableEntity.setConnection(this);
    }

    /**
     * Read-only view; changes must go through addTable so that both sets stay in step.
     */
    public Set<TableEntity> getTables() { return Collections.unmodifiableSet(tables); }

    public Set<TableEntity> getTablesTypeTableOnly() {
        return Collections.unmodifiableSet(tablesTypeTableOnly);
    }

    public void addJoin(final JoinEntity joinEntity) {
        // Same guard as in addTable: a join that is already present is skipped.
        if (joins.contains(joinEntity)) return;
        joins.add(joinEntity);
        joinEntity.setConnection(this);
    }

    /**
     * Returns the backing set itself rather than a read-only view.
     */
    public Set<JoinEntity> getJoins() { return joins; }

    public String getSiteId() {
        DatasourceEntity datasourceEntity = getDatasource();

        // Null when there is no datasource or it has no site id; otherwise the Integer id as text,
        // so 7 becomes "7".
        return ((datasourceEntity == null) || (datasourceEntity.getSiteId() == null))
               ? null
               : datasourceEntity.getSiteId().toString();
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

    /**
     * @deprecated always returns null; use {@link #getCatalog()}
     */
    @Deprecated
    public String getExecCatalog() {
        return null;
    }

    /**
     * @deprecated does nothing; use {@link #setCatalog(String)}
     */
    @Deprecated
    public void setExecCatalog(String execCatalog) {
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

    public String getFullyQualifiedName() {

        final Map<String, String> queryParams = new HashMap<>();
        // A null site id or null field is stored as a null value and later written as an empty
        // segment; dbname stays null here because getOrDefault only fills in an absent key.
        queryParams.put("siteId", getSiteId());
        queryParams.put("server", server);
        queryParams.put("port", Integer.toString(port));
        queryParams.put("dbname", database);
        queryParams.put("service", service);
        queryParams.put("schema", schema);
        queryParams.put("CATALOG", catalog);
        queryParams.put("project", project);
        queryParams.put("warehouse", warehouse);

        return buildFullyQualifiedConnection(queryParams);
    }

    private static void appendQueryParameter(final StringBuilder builder, final Map<String, String> queryParams, final String key) {
        builder.append(":");
        // Every key adds its colon even when its value is null or absent, so the nine calls always
        // give nine segments at fixed positions.
        if (queryParams.getOrDefault(key, null) != null) {
            builder.append(queryParams.get(key));
        }
    }

    public static String buildFullyQualifiedConnection(final Map<String, String> queryParams) {
        // The caller's map is changed in place, so it must be mutable. dbname is set to "" only
        // when the key is missing, and port is set to "0" only when it is missing.
        final String dbname = queryParams.getOrDefault("dbname", "");

        queryParams.put("dbname", dbname);
        if (!queryParams.containsKey("port")) {
            queryParams.put("port", "0");
        }
        final StringBuilder builder = new StringBuilder();

        // For example, siteId 3, server db1, port 5432 and dbname sales with nothing else gives
        // ":3:db1:5432:sales:::::", and an empty map gives ":::0::::::".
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
