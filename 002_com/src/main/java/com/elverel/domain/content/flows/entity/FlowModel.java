/*
 * Maps a row of flow_models, which records a data id for a flow id and site, with the time it was
 * generated and the time it is considered stale. @Id is on getId, so Hibernate uses property
 * access and goes through the getters and setters. @DynamicInsert and @DynamicUpdate limit the SQL
 * to non-null columns on insert and changed columns on update. The id comes from the
 * flow_models_id_seq sequence when a new instance is persisted.
 */
package com.elverel.domain.content.flows.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_models")
public class FlowModel implements Serializable {
    public FlowModel() {

    }

    @SequenceGenerator(
            name = "FlowModelIdGenerator",
            sequenceName = "flow_models_id_seq"
    )
    @Id

    @GeneratedValue(generator = "FlowModelIdGenerator")
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @Column(name = "flow_id")
    public int getFlowId() {
        return m_flowId;
    }

    public void setFlowId(int flowId) {
        m_flowId = flowId;
    }

    @Column(name = "data_id")
    public String getDataId() {
        return m_dataId;
    }

    public void setDataId(String dataId) {
        m_dataId = dataId;
    }

    @Column(name = "generated_at")
    public Date getGeneratedAt() {
        return m_generatedAt;
    }

    public void setGeneratedAt(Date generatedAt) {
        m_generatedAt = generatedAt;
    }


    /**
     * Nothing here checks that staleAt falls after generatedAt, and either timestamp may be null.
     */
    @Column(name = "stale_at")
    public Date getStaleAt() {
        return m_staleAt;
    }

    public void setStaleAt(Date staleAt) {
        m_staleAt = staleAt;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    private int m_id;
    private int m_flowId;
    private String m_dataId;
    private Date m_generatedAt;
    private Date m_staleAt;
    private int m_siteId;

}
