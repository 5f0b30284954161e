/*
 * Holds one flow parameter: its descriptive columns, its default value as text, and optionally a
 * list domain of allowed values or a range domain of bounds. The parameter table stores no key to
 * either domain. Each domain row holds flow_parameter_id, and the two domain getters here are the
 * inverse sides of those links. Persisting or deleting a parameter cascades to whichever domain
 * objects are attached, and loading one fetches both domains eagerly. The flow is kept only as a
 * plain integer id, not as a mapped association.
 */
package com.elverel.domain.content.flows.parameters.entity;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * Dynamic insert and update make Hibernate write only non-null columns on insert and only changed
 * columns on update. The int and boolean columns are never null, so they are always written on
 * insert, as 0 or false if unset.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_parameters")
public class FlowParameterEntity implements Serializable {

    private int m_id;
    /**
     * This is a UUID in memory and in the PostgreSQL uuid column; the String accessors below
     * convert on every call.
     */
    private UUID m_luid;
    private int m_siteId;
    private int m_flowId;
    private String m_parameterGuid;
    private String m_name;
    private String m_description;
    private int m_domainType;
    private String m_value;
    private boolean m_isRequired;
    private int m_dataType;
    private boolean m_isActive;

    private FlowParameterListDomainEntity m_flowParameterListDomain;
    private FlowParameterRangeDomainEntity m_flowParameterRangeDomain;

    public FlowParameterEntity() { }


    @Id
    @GeneratedValue(generator = "FlowParameterIdGenerator")
    @SequenceGenerator(name = "FlowParameterIdGenerator", sequenceName = "flow_parameters_id_seq")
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
     * UUID.fromString rejects text not in UUID form with IllegalArgumentException and a null
     * argument with NullPointerException, so the stored value stays unchanged in both cases.
     */
    @Transient
    public void setLuid(String luid) {
        setLuidUUID(UUID.fromString(luid));
    }

    /**
     * The private getter is still the mapped property: Hibernate reads the luid column through it,
     * while callers outside use the String form or setLuidUUID.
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
     * This is a bare column value, so Hibernate neither loads the flow nor checks that it exists.
     */
    @Column(name = "flow_id")
    public int getFlowId() {
        return m_flowId;
    }

    public void setFlowId(int flowId) {
        this.m_flowId = flowId;
    }


    @Column(name = "parameter_guid")
    public String getParameterGuid() {
        return m_parameterGuid;
    }

    public void setParameterGuid(String parameterGuid) {
        this.m_parameterGuid = parameterGuid;
    }


    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }


    @Column(name = "description")
    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        this.m_description = description;
    }


    @Column(name = "domain_type")
    public int getDomainType() {
        return m_domainType;
    }

    public void setDomainType(int domainType) {
        this.m_domainType = domainType;
    }


    /**
     * The value is stored as text whatever the data type, and nothing here checks it against the
     * list or range domain.
     */
    @Column(name = "value")
    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        this.m_value = value;
    }


    @Column(name = "is_required")
    public boolean getIsRequired() {
        return m_isRequired;
    }

    public void setIsRequired(boolean isRequired) {
        this.m_isRequired = isRequired;
    }


    @Column(name = "data_type")
    public int getDataType() {
        return m_dataType;
    }

    public void setDataType(int dataType) {
        this.m_dataType = dataType;
    }


    @Column(name = "is_active")
    public boolean getIsActive() {
        return m_isActive;
    }

    public void setIsActive(boolean isActive) {
        this.m_isActive = isActive;
    }


    /**
     * Setting this side alone writes no key. The link is stored only when the domain's own
     * flowParameter points back at this parameter, so both sides should be set before saving.
     */
    @OneToOne(fetch = FetchType.EAGER, mappedBy = "flowParameter", optional = true, cascade = CascadeType.ALL)
    public FlowParameterListDomainEntity getFlowParameterListDomain() {
        return m_flowParameterListDomain;
    }

    public void setFlowParameterListDomain(FlowParameterListDomainEntity value) {
        this.m_flowParameterListDomain = value;
    }


    /**
     * The same owning-side rule and cascades apply as for the list domain. Either domain may be
     * null, since both are optional.
     */
    @OneToOne(fetch = FetchType.EAGER, mappedBy = "flowParameter", optional = true, cascade = CascadeType.ALL)
    public FlowParameterRangeDomainEntity getFlowParameterRangeDomain() {
        return m_flowParameterRangeDomain;
    }

    public void setFlowParameterRangeDomain(FlowParameterRangeDomainEntity flowParameterRange) {
        this.m_flowParameterRangeDomain = flowParameterRange;
    }

}
