/*
 * Maps one row of flow_run_spec_output_steps, which ties a flow run spec to one flow output step
 * through two many-to-one joins and also holds a site id, a UUID luid and an incremental flag.
 * Hibernate reads and writes the row through the annotated getters, so the String luid accessors
 * sit on top of the UUID property and add no column of their own.
 */
package com.elverel.domain.content.flows.entity;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="flow_run_spec_output_steps")
public class FlowRunSpecOutputStep implements Serializable {

    /**
     * Integer rather than int, so the id stays null until the sequence assigns one on insert; with
     * DynamicInsert, a null property is left out of the INSERT.
     */
    private Integer m_id;
    private UUID m_luid;
    private Integer m_siteId;
    private FlowRunSpec m_flowRunSpec;
    private FlowOutputStep m_flowOutputStep;
    private boolean m_isIncremental;

    @SequenceGenerator(name = "FlowRunSpecOutputStepIdGenerator", sequenceName = "flow_run_spec_output_steps_id_seq")
    @Id
    @GeneratedValue(generator = "FlowRunSpecOutputStepIdGenerator")
    public Integer getId() {
        return m_id;
    }
    public void setId(Integer id) {
        m_id = id;
    }

    @ManyToOne
    @JoinColumn(name = "flow_run_spec_id")
    public FlowRunSpec getFlowRunSpec() { return m_flowRunSpec; }
    public void setFlowRunSpec(FlowRunSpec flowRunSpec) { m_flowRunSpec = flowRunSpec; }

    @ManyToOne
    @JoinColumn(name = "flow_output_step_id")
    public FlowOutputStep getFlowOutputStep() { return m_flowOutputStep; }
    public void setFlowOutputStep(FlowOutputStep flowOutputStep) { m_flowOutputStep = flowOutputStep; }

    @Column(name="site_id")
    public Integer getSiteId() {
        return m_siteId;
    }
    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    /**
     * Reads the id through the joined step, so it throws NullPointerException when no output step
     * is set; being transient, it is not stored.
     */
    @Transient
    public int getFlowOutputStepId() {
        return getFlowOutputStep().getId();
    }

    /**
     * Both String accessors convert through the UUID property: getLuid throws NullPointerException
     * when no luid is set, and setLuid throws IllegalArgumentException for text that
     * UUID.fromString cannot parse.
     */
    @Transient
    public String getLuid() {
        return getLuidUUID().toString();
    }
    @Transient
    public void setLuid(String luid) {
        setLuidUUID(UUID.fromString(luid));
    }

    @Type(type = "pg-uuid")
    @Column(name = "luid")
    private UUID getLuidUUID() {
        return m_luid;
    }
    public void setLuidUUID(UUID luid) {
        m_luid = luid;
    }

    @Column(name="is_incremental")
    public boolean getIsIncremental() {
        return m_isIncremental;
    }

    public void setIsIncremental(boolean isIncremental) {
        m_isIncremental = isIncremental;
    }
}
