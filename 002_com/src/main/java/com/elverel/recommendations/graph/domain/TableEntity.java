/*
 * Maps one row of recommendations.CONNECTION_TABLES, a table reference owned by a ConnectionEntity
 * that holds either a table name or custom SQL, told apart by the Type enum. Custom SQL is kept as
 * UTF-8 bytes and converted only in its getter and setter. setConnection hands the entity to its
 * connection so both sides are linked. The static helpers build and split a qualified name of the
 * form connection:table.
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
@Table(name = "CONNECTION_TABLES", schema = "recommendations")
public class TableEntity {
    @Id
    @SequenceGenerator(name = "ConnectionTablesSeq", sequenceName = "connection_tables_id_seq",
            schema = "recommendations", allocationSize = 1)
    @GeneratedValue(generator = "ConnectionTablesSeq")
    @Column(name = "ID")
    private int id;
    @Column(name = "NAME")
    private String name;
    /**
     * The 9999 length limits encoded bytes, not characters, so SQL with non-ASCII text fits fewer
     * characters than that.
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
    private ConnectionEntity connection;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stored bytes are decoded as UTF-8, and null stays null.
     */
    public String getSql() {
        return sql == null ? null : new String(sql, StandardCharsets.UTF_8);
    }

    /**
     * Encoded as UTF-8, so every character survives a round trip through getSql.
     */
    public void setSql(String sql) {
        this.sql = sql == null ? null : sql.getBytes(StandardCharsets.UTF_8);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public ConnectionEntity getConnection() {
        return connection;
    }

    /**
     * Assigns this side first, then passes itself to connection.addTable; a null connection only
     * clears the field and notifies nobody.
     */
    public void setConnection(ConnectionEntity connection) {
        this.connection = connection;
        if (connection != null) {
            connection.addTable(this);
        }
    }

    /**
     * Needs a non-null connection, otherwise this throws NullPointerException; the connection part
     * comes from its getFullyQualifiedName.
     */
    public String getFullyQualifiedTable() {
        return buildFullyQualifiedTable(connection.getFullyQualifiedName(), getTable());
    }

    public String getTable() { return this.table; }
    public void setTable(String table) {
        this.table = table;
    }
    public enum Type {CUSTOM_SQL, TABLE}

    /**
     * Joins with a colon: ("db", "orders") gives "db:orders", and a null table gives "db:" with
     * nothing after the separator.
     */
    public static String buildFullyQualifiedTable(String qualifedConnection, String table) {
        String fullyQualifiedTableName = qualifedConnection + ':';
        if (table != null) {
            fullyQualifiedTableName += table;
        }
        return fullyQualifiedTableName;
    }

    /**
     * Keeps the text after the last colon, so "db:orders" gives "orders"; without any colon,
     * lastIndexOf returns -1 and the whole string comes back.
     */
    public static String tableFromFullyQualifiedTable(String fullyQualifiedTable) {
        return fullyQualifiedTable.substring(fullyQualifiedTable.lastIndexOf(':') + 1);
    }

}
