/*
 * Holds the list of allowed values for one flow parameter: one row per list domain, pointing at
 * its parameter through flow_parameter_id, with each allowed value stored as its own child row.
 * This entity owns the key to the parameter, while the value rows own the key back to this domain.
 */
package com.elverel.domain.content.flows.parameters.entity;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_parameter_list_domains")
public class FlowParameterListDomainEntity implements Serializable {

    private int m_id;
    private int m_siteId;
    private FlowParameterEntity m_flowParameter;
    private List<FlowParameterListDomainValueEntity> m_values;

    public FlowParameterListDomainEntity() { }


    @Id
    @GeneratedValue(generator = "FlowParameterListDomainIdGenerator")
    @SequenceGenerator(name = "FlowParameterListDomainIdGenerator", sequenceName = "flow_parameter_list_domains_id_seq")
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


    @OneToMany(fetch = FetchType.EAGER, mappedBy = "flowParameterListDomain", cascade = CascadeType.ALL, orphanRemoval = true)
    public List<FlowParameterListDomainValueEntity> getValues() {
        return m_values;
    }

    /**
     * The list is null on a new entity until set. On a loaded entity, change the returned list in
     * place, since Hibernate rejects a replaced orphan-removal collection at flush.
     */
    public void setValues(List<FlowParameterListDomainValueEntity> value) {
        this.m_values = value;
    }


    /**
     * The join column is NOT NULL, so the parameter must be set before this row is inserted.
     */
    @OneToOne
    @JoinColumn(name = "flow_parameter_id", nullable = false)
    public FlowParameterEntity getFlowParameter() {
        return m_flowParameter;
    }

    public void setFlowParameter(FlowParameterEntity flowParameter) {
        this.m_flowParameter = flowParameter;
    }

}
