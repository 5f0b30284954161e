/*
 * Maps a row of hist_data_connections to an entity that snapshots a data connection: its server,
 * name, database name and table name as plain columns, plus a many-to-one link to the live
 * DataConnection. The copied columns are stored on this table, so they keep their values whatever
 * happens to the linked row. Mapping sits on the getters, and DynamicInsert and DynamicUpdate
 * limit generated SQL to non-null columns on insert and changed columns on update.
 */
package com.elverel.model.auditing.entity;

import com.elverel.domain.content.dataconnections.entity.DataConnection;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * Data connection snapshot saved as part of "historical events".
 */

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_data_connections")
public class HistDataConnection implements Serializable {

    // -- Fields ---------------------------------------------------------------------------------

    protected Integer m_id;
    protected DataConnection m_dataConnection;
    protected String m_server;
    protected String m_name;
    protected String m_dbname;
    protected String m_tableName;

    // -- Constructors ---------------------------------------------------------------------------

    public HistDataConnection() {
    }

    // -- Accessors ------------------------------------------------------------------------------
    @Id
    @SequenceGenerator(name = "histDataConnectionGen", sequenceName = "hist_data_connections_id_seq")
    @GeneratedValue(generator = "histDataConnectionGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    /**
     * Joined on data_connection_id. NotFound IGNORE makes Hibernate return null here instead of
     * throwing when that id matches no existing DataConnection, so callers must handle null. A
     * ManyToOne with no fetch setting loads eagerly in JPA.
     */
    @ManyToOne
    @JoinColumn(name = "data_connection_id")
    @NotFound(action = NotFoundAction.IGNORE)
    public DataConnection getDataConnection() {
        return m_dataConnection;
    }

    public void setDataConnection(DataConnection dataConnection) {
        this.m_dataConnection = dataConnection;
    }

    /**
     * getServer and getName carry no Column annotation, so they use the default column names for
     * their properties.
     */
    public String getServer() {
        return m_server;
    }

    public void setServer(String server) {
        this.m_server = server;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    @Column(name = "dbname")
    public String getDbname() {
        return m_dbname;
    }

    public void setDbname(String dbname) {
        this.m_dbname = dbname;
    }

    @Column(name = "table_name")
    public String getTableName() {
        return m_tableName;
    }

    public void setTableName(String tableName) {
        this.m_tableName = tableName;
    }
}
