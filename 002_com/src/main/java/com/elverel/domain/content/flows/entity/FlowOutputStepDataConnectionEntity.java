/*
 * Maps a row of flow_output_steps_data_connections, which links one FlowOutputStep to one data
 * connection id and an optional datasource id within a site. It is the owning side of the step's
 * data-connection set: its flowOutputStep property writes the flow_output_step_id column, and the
 * step's getDataConnections names this property in mappedBy. @Id is on getId, so Hibernate uses
 * property access.
 */
package com.elverel.domain.content.flows.entity;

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

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_output_steps_data_connections")
public class FlowOutputStepDataConnectionEntity {
    public FlowOutputStepDataConnectionEntity() {

    }

    @SequenceGenerator(
            name = "FlowOutputStepDataConnectionIdGenerator",
            sequenceName = "flow_output_steps_data_connections_id_seq"
    )
    @Id

    @GeneratedValue(generator = "FlowOutputStepDataConnectionIdGenerator")
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    @ManyToOne
    @JoinColumn(name = "flow_output_step_id", nullable = false)
    public FlowOutputStep getFlowOutputStep() {
        return m_flowOutputStepEntity;
    }

    public void setFlowOutputStep(FlowOutputStep flowOutputStepEntity) {
        m_flowOutputStepEntity = flowOutputStepEntity;
    }

    /**
     * Primitive int, so an unset value is stored as 0, while datasource_id below is a nullable
     * Integer.
     */
    @Column(name = "data_connection_id")
    public int getDataConnectionId() {
        return m_dataConnectionId;
    }

    public void setDataConnectionId(int dataConnectionId) {
        m_dataConnectionId = dataConnectionId;
    }

    @Column(name = "datasource_id")
    public Integer getDatasourceId() {
        return m_datasourceId;
    }

    public void setDatasourceId(Integer datasourceId) {
        m_datasourceId = datasourceId;
    }

    private int m_id;
    private int m_siteId;
    private FlowOutputStep m_flowOutputStepEntity;
    private int m_dataConnectionId;
    private Integer m_datasourceId;

}
