/*
 * Maps one row of the flow_input_steps table to an object that describes an input step of a flow
 * by its step id, flow id, name, site, optional data connection and a UUID luid. Because @Id sits
 * on getId, JPA uses property access, so Hibernate reads and writes every column through the
 * annotated getters and their setters rather than through the fields. @DynamicInsert and
 * @DynamicUpdate make Hibernate send only non-null columns on insert and only changed columns on
 * update.
 */
package com.elverel.domain.content.flows.entity;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_input_steps")
public class FlowInputStep implements Serializable {
    public FlowInputStep() {

    }

    @SequenceGenerator(
            name = "FlowInputStepIdGenerator",
            sequenceName = "flow_input_steps_id_seq"
    )
    @Id

    @GeneratedValue(generator = "FlowInputStepIdGenerator")
    public int getId() {
        return m_id;
    }

    /**
     * Takes a boxed Integer and unboxes it into the int field, so passing null throws
     * NullPointerException.
     */
    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "step_id")
    public String getStepId() {
        return m_stepId;
    }

    public void setStepId(String stepId) {
        m_stepId = stepId;
    }

    @Column(name = "flow_id")
    public int getFlowId() {
        return m_flowId;
    }

    public void setFlowId(int flowId) {
        m_flowId = flowId;
    }

    /**
     * Integer rather than int, so a NULL data_connection_id reads back as null instead of 0.
     */
    @Column(name = "data_connection_id")
    public Integer getDataConnectionId() {
        return m_dataConnectionId;
    }

    public void setDataConnectionId(Integer dataConnectionId) {
        m_dataConnectionId = dataConnectionId;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    // String view of the luid; the mapped column is the UUID below.
    @Transient
    public String getLuid() {
        // The luid must be set first; while m_luid is null this call throws NullPointerException.
        return getLuidUUID().toString();
    }

    @Transient
    public void setLuid(String luid) {
        // UUID.fromString throws IllegalArgumentException for a malformed string, and the stored
        // luid is then left unchanged.
        setLuidUUID(UUID.fromString(luid));
    }

    @Type(type = "pg-uuid") // DO NOT REMOVE
    @Column(name = "luid")
    private UUID getLuidUUID() {
        return m_luid;
    }

    public void setLuidUUID(UUID luid) {
        m_luid = luid;
    }

    private int m_id;
    private String m_name;
    private UUID m_luid;
    private int m_siteId;
    private String m_stepId;
    private int m_flowId;
    private Integer m_dataConnectionId;

}
