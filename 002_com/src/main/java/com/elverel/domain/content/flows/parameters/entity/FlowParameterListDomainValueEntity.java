/*
 * Stores one allowed value of a list domain as text, one row per value, with a many-to-one key
 * back to the owning list domain. Rows are created, saved and deleted through the domain's values
 * collection, whose cascade and orphan removal act on this entity.
 */
package com.elverel.domain.content.flows.parameters.entity;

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

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_parameter_list_domain_values")
public class FlowParameterListDomainValueEntity implements Serializable {

    private int m_id;
    private int m_siteId;
    private FlowParameterListDomainEntity m_flowParameterListDomain;
    private String m_value;

    public FlowParameterListDomainValueEntity() { }


    @Id
    @GeneratedValue(generator = "FlowParameterListDomainValueIdGenerator")
    @SequenceGenerator(name = "FlowParameterListDomainValueIdGenerator", sequenceName = "flow_parameter_list_domain_values_id_seq")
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
        this.m_siteId = siteId;
    }


    /**
     * This side holds flow_parameter_list_domain_id, so it decides the stored link. Adding the
     * value to the domain's list without setting this reference leaves the NOT NULL key empty.
     * Fetch is eager, the default for many-to-one.
     */
    @ManyToOne
    @JoinColumn(name = "flow_parameter_list_domain_id", nullable = false)
    public FlowParameterListDomainEntity getFlowParameterListDomain() {
        return m_flowParameterListDomain;
    }

    public void setFlowParameterListDomain(FlowParameterListDomainEntity flowParameterDomain) {
        this.m_flowParameterListDomain = flowParameterDomain;
    }


    /**
     * The value is kept as raw text, with no type check against the parameter's data type.
     */
    @Column(name = "value")
    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        this.m_value = value;
    }

}
