/*
 * Links one flow parameter to one flow output step as a row of flow_output_steps_parameters, so
 * each pairing is its own row. Mapping annotations sit on the getters, so Hibernate reads and
 * writes state through these accessors. Both references load eagerly together with the row.
 */
package com.elverel.domain.content.flows.parameters.entity;

import com.elverel.domain.content.flows.entity.FlowOutputStep;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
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
@Table(name = "flow_output_steps_parameters")
public class FlowOutputStepParameterEntity implements Serializable {

    private int m_id;
    private int m_siteId;
    private FlowParameterEntity m_flowParameter;
    private FlowOutputStep m_flowOutputStep;

    public FlowOutputStepParameterEntity() { }


    /**
     * The id stays 0 until Hibernate assigns one from the sequence at persist. No allocation size
     * is given, so the JPA default of 50 applies.
     */
    @Id
    @GeneratedValue(generator = "FlowOutputStepParameterGenerator")
    @SequenceGenerator(name = "FlowOutputStepParameterGenerator", sequenceName = "flow_output_steps_parameters_id_seq")
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }


    /**
     * This is stored as given; nothing here keeps it equal to the site id of the linked parameter
     * or output step.
     */
    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        this.m_siteId = siteId;
    }


    /**
     * Cascade ALL includes remove, so deleting this link row also deletes the referenced
     * FlowParameterEntity, whatever other link rows still refer to it. That entity's own cascades
     * then delete its list or range domain.
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name="flow_parameter_id")
    public FlowParameterEntity getFlowParameter() {
        return m_flowParameter;
    }

    public void setFlowParameter(FlowParameterEntity flowParameter) {
        this.m_flowParameter = flowParameter;
    }


    /**
     * Same cascade as the parameter link, applied to the output step, except that removal is not passed on.
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name="flow_output_step_id")
    public FlowOutputStep getFlowOutputStep() {
        return m_flowOutputStep;
    }

    public void setFlowOutputStep(FlowOutputStep flowOutputStep) {
        this.m_flowOutputStep = flowOutputStep;
    }

}
