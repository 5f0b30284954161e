/*
 * Records one parameter override for a flow run spec: which parameter, which run spec, and the
 * text value to use in place of the parameter's default. Both links are plain integer columns
 * rather than mapped associations, so Hibernate neither loads the referenced rows nor cascades
 * anything to them. A luid gives each row a second identifier, stored as a PostgreSQL uuid and
 * exposed to callers as a string.
 */
package com.elverel.domain.content.flows.parameters.entity;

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
@Table(name = "flow_run_spec_parameters")
public class FlowRunSpecParameterEntity implements Serializable  {

    private int m_id;
    private UUID m_luid;
    private int m_siteId;
    private int m_flowParameterId;
    private int m_flowRunSpecId;
    private String m_overrideValue;

    public FlowRunSpecParameterEntity() { }


    /**
     * The id is 0 until the sequence assigns one at persist, with the JPA default allocation size
     * of 50.
     */
    @Id
    @GeneratedValue(generator = "FlowRunSpecParameterIdGenerator")
    @SequenceGenerator(name = "FlowRunSpecParameterIdGenerator", sequenceName = "flow_run_spec_parameters_id_seq")
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }


    /**
     * This throws NullPointerException when no luid has been set, because toString is called on
     * the raw field's value.
     */
    @Transient
    public String getLuid() {
        return getLuidUUID().toString();
    }

    /**
     * Malformed text raises IllegalArgumentException and null raises NullPointerException, in both
     * cases before the field changes.
     */
    @Transient
    public void setLuid(String luid) {
        setLuidUUID(UUID.fromString(luid));
    }

    /**
     * Hibernate maps the luid column through this private getter; callers use the String form or
     * setLuidUUID.
     */
    @Type(type = "pg-uuid")
    @Column(name = "luid")
    private UUID getLuidUUID() {
        return m_luid;
    }

    public void setLuidUUID(UUID luid) {
        m_luid = luid;
    }


    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        this.m_siteId = siteId;
    }


    /**
     * The caller copies in this plain id, which is 0 until set. Because an int is never null,
     * dynamic insert writes that 0 rather than leaving the column out.
     */
    @Column(name = "flow_parameter_id")
    public int getFlowParameterId() {
        return m_flowParameterId;
    }

    public void setFlowParameterId(int flowParameterId) {
        this.m_flowParameterId = flowParameterId;
    }


    @Column(name = "flow_run_spec_id")
    public int getFlowRunSpecId() {
        return m_flowRunSpecId;
    }

    public void setFlowRunSpecId(int flowRunSpecId) {
        this.m_flowRunSpecId = flowRunSpecId;
    }


    /**
     * This is null when unset, and then dynamic insert omits the column.
     */
    @Column(name = "override_value")
    public String getOverrideValue() {
        return m_overrideValue;
    }

    public void setOverrideValue(String overrideValue) {
        this.m_overrideValue = overrideValue;
    }

}
