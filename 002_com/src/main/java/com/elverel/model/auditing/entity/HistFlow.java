/*
 * Maps a row of hist_flows to an entity that snapshots a flow: an id drawn from hist_flows_id_seq,
 * the flow id, name, size and content version. Each property after the id names its column
 * explicitly on its getter. DynamicInsert and DynamicUpdate keep null columns out of inserts and
 * unchanged ones out of updates.
 */
package com.elverel.model.auditing.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Flow snapshot saved as part of "historical events".
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_flows")
public class HistFlow implements Serializable {

    // -- Fields ---------------------------------------------------------------------------------

    protected Integer m_id;
    /**
     * Plain integer column, not an association, so loading a snapshot loads no flow entity.
     */
    protected Integer m_flowId;
    protected String m_name;
    protected Long m_size;
    protected String m_contentVersion;

    // -- Constructors ---------------------------------------------------------------------------

    public HistFlow() {
    }

    // -- Accessors ------------------------------------------------------------------------------

    @Id
    @SequenceGenerator(name = "histFlowGen", sequenceName = "hist_flows_id_seq")
    @GeneratedValue(generator = "histFlowGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "flow_id")
    public Integer getFlowId() {
        return m_flowId;
    }

    public void setFlowId(Integer flowId) {
        this.m_flowId = flowId;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    /**
     * Long rather than Integer, so a size above 2147483647 still fits.
     */
    @Column(name = "size")
    public Long getSize() {
        return m_size;
    }

    public void setSize(Long size) {
        this.m_size = size;
    }

    /**
     * Held as text, so the value is stored exactly as given, with no numeric parsing.
     */
    @Column(name = "content_version")
    public String getContentVersion() {
        return m_contentVersion;
    }

    public void setContentVersion(String contentVersion) {
        this.m_contentVersion = contentVersion;
    }
}
