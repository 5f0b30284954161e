/*
 * JPA entity for a row of CONNECTION_TABLES: a source under a connection, given either as a table
 * name or as custom SQL, as the Type value says. The SQL is stored as bytes and exposed as a
 * String through UTF-8. Static helpers build and split fully qualified names in the form
 * connection, colon, table.
 */
package com.elverel.recommendations.graph.domain;

import java.nio.charset.StandardCharsets;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "CONNECTION_TABLES", schema = RecommendationsSchema.NAME)
public class RecommendationsTableEntity {

    /**
     * Saved by constant name (EnumType.STRING below), so renaming a constant makes rows that
     * already exist unreadable.
     */
    public enum Type {CUSTOM_SQL, TABLE}

    @Id
    @SequenceGenerator(name = "ConnectionTablesSeq", sequenceName = RecommendationsSchema.NAME + ".connection_tables_id_seq", allocationSize = 1)
    @GeneratedValue(generator = "ConnectionTablesSeq")
    @Column(name = "ID")
    private int id;

    @Column(name = "NAME")
    private String name;

    /**
     * The length limit counts bytes after UTF-8 encoding, so characters outside ASCII use more
     * than one unit each.
     */
    @org.hibernate.annotations.Type(type = "org.hibernate.type.BinaryType")
    @Column(name = "CUSTOM_SQL", length = 9999)
    private byte[] sql;

    @Column(name = "TABLE_VALUE")
    private String table;

    @Column(name = "TYPE")
    @Enumerated(EnumType.STRING)
    private Type type;

    @ManyToOne
    @JoinColumn(name = "REC_CONNECTIONS_ID")
    private RecommendationsConnectionEntity connection;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Decodes a new String on each call; null bytes give null.
     */
    public String getSql() {
        return sql == null ? null : new String(sql, StandardCharsets.UTF_8);
    }

    /**
     * Null stays null. Text is encoded as UTF-8, so all characters survive a round trip.
     */
    public void setSql(String sql) {
        this.sql = sql == null ? null : sql.getBytes(StandardCharsets.UTF_8);
    }

    public Type getType() {
        return this.type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public RecommendationsConnectionEntity getConnection() {
        return this.connection;
    }

    /**
     * Null is allowed: it clears the link and skips addTable.
     */
    public void setConnection(RecommendationsConnectionEntity connection) {
        this.connection = connection;
        if (connection != null) {
            connection.addTable(this);
        }
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    /**
     * Needs a non-null connection. For example, a connection name "srv/db" and table "orders" give
     * "srv/db:orders".
     */
    public String getFullyQualifiedTable() {
        return buildFullyQualifiedTable(connection.getFullyQualifiedName(), getTable());
    }

    public static String buildFullyQualifiedTable(String qualifedConnection, String table) {
        return qualifedConnection + ':' + table;
    }

    /**
     * Uses the last colon, so "a:b:orders" gives "orders"; with no colon lastIndexOf is -1, so the
     * start index is 0 and the whole string is returned.
     */
    public static String tableFromFullyQualifiedTable(String fullyQualifiedTable) {
        return fullyQualifiedTable.substring(fullyQualifiedTable.lastIndexOf((int) ':') + 1);
    }
}
