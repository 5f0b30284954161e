/*
 * Maps one row of flow_runtime_owners, which links a flow, site, flow output step, table and owner
 * by plain integer ids rather than by joined entities. The row id comes from the
 * flow_runtime_owners_id_seq sequence.
 */
package com.elverel.domain.content.flows.entity;

import com.elverel.core.entity.BaseEntity;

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
@Table(name="flow_runtime_owners")
public class FlowRuntimeOwner extends BaseEntity {

    /**
     * The id is a primitive int, so a new instance reads 0 until Hibernate assigns the generated
     * value.
     */
    private int m_id;
    private int m_flowId;
    private int m_siteId;
    private int m_flowOutputStepId;
    /**
     * These two fields are Integer, unlike the int fields above, so table_id and owner_id can hold
     * SQL NULL. With DynamicInsert, a null here is left out of the INSERT, while the int columns
     * are always written.
     */
    private Integer m_tableId;
    private Integer m_ownerId;

    @SequenceGenerator(name = "FlowRuntimeOwnerIdGenerator", sequenceName = "flow_runtime_owners_id_seq")
    @Id
    @GeneratedValue(generator = "FlowRuntimeOwnerIdGenerator")
    @Column(name="id")
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @Column(name="flow_id")
    public int getFlowId() {
        return m_flowId;
    }

    public void setFlowId(int flowId) {
        m_flowId = flowId;
    }

    @Column(name="site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    @Column(name="flow_output_step_id")
    public int getFlowOutputStepId() {
        return m_flowOutputStepId;
    }

    public void setFlowOutputStepId(int flowOutputStepId) {
        m_flowOutputStepId = flowOutputStepId;
    }

    @Column(name="table_id")
    public Integer getTableId() {
        return m_tableId;
    }

    public void setTableId(Integer tableId) {
        m_tableId = tableId;
    }

    @Column(name="owner_id")
    public Integer getOwnerId() {
        return m_ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        m_ownerId = ownerId;
    }

}
