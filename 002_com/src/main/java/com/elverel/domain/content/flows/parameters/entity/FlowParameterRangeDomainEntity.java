/*
 * Describes the allowed range of one flow parameter: minimum, maximum and step size as text, plus
 * an optional date unit. Each row owns the flow_parameter_id key to its parameter. That parameter
 * in turn exposes this object as its inverse range domain and cascades saves and deletes to it.
 */
package com.elverel.domain.content.flows.parameters.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * With dynamic insert, a null minimum, maximum, step size or date unit leaves its column out of
 * the INSERT, so any database default applies. The id and site id are ints and are always written.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_parameter_range_domains")
public class FlowParameterRangeDomainEntity implements Serializable {

    private int m_id;
    private int m_siteId;
    private FlowParameterEntity m_flowParameter;
    /**
     * The bounds and step are strings, so nothing here parses them or checks that the minimum is
     * at most the maximum.
     */
    private String m_minValue;
    private String m_maxValue;
    private String m_stepSize;
    /**
     * This is boxed so that it can be null when the range has no date unit.
     */
    private Integer m_dateUnit;

    public FlowParameterRangeDomainEntity() { }


    @Id
    @GeneratedValue(generator = "FlowParameterRangeDomainIdGenerator")
    @SequenceGenerator(name = "FlowParameterRangeDomainIdGenerator", sequenceName = "flow_parameter_range_domains_id_seq")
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


    @Column(name = "min_value")
    public String getMinValue() {
        return m_minValue;
    }

    public void setMinValue(String minValue) {
        this.m_minValue = minValue;
    }


    @Column(name = "max_value")
    public String getMaxValue() {
        return m_maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.m_maxValue = maxValue;
    }


    @Column(name = "step_size")
    public String getStepSize() {
        return m_stepSize;
    }

    public void setStepSize(String value) {
        this.m_stepSize = value;
    }


    @Column(name = "date_unit")
    public Integer getDateUnit() {
        return m_dateUnit;
    }

    public void setDateUnit(Integer dateUnit) {
        this.m_dateUnit = dateUnit;
    }


    /**
     * Fetch defaults to eager. Because the key is NOT NULL, the parameter must be set before
     * insert, and setting only the parameter's range domain does not fill it.
     */
    @OneToOne
    @JoinColumn(name = "flow_parameter_id", nullable = false)
    public FlowParameterEntity getFlowParameter() {
        return m_flowParameter;
    }

    public void setFlowParameter(FlowParameterEntity value) {
        this.m_flowParameter = value;
    }

}
