/*
 * Persists how a flow is to be run as a JPA entity in flow_run_specs: which flow, whether all
 * outputs run or a listed set of output steps, how the run was triggered and whether it is
 * incremental. Hibernate maps columns through the annotated getters, and the luid is stored as a
 * native UUID but exposed to callers as a string.
 */
package com.elverel.domain.content.flows.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_run_specs")
public class FlowRunSpec implements Serializable {

  private Integer m_id;
  private UUID m_luid;
  private int m_siteId;

  private boolean m_runAllOutputs;

  private TriggerType m_triggerType;
  /**
   * Starts empty, so getOutputSteps on a new spec returns a list rather than null.
   */
  private List<FlowRunSpecOutputStep> m_outputSteps = new ArrayList<>();

  private Flow m_flow;
  private Boolean m_isIncremental;

  @SequenceGenerator(name = "FlowRunSpecIdGenerator", sequenceName = "flow_run_specs_id_seq")
  @Id
  @GeneratedValue(generator = "FlowRunSpecIdGenerator")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id) {
    m_id = id;
  }

  @ManyToOne( fetch=FetchType.EAGER)
  @JoinColumn(name = "flow_id")
  public Flow getFlow() {
    return m_flow;
  }

  public void setFlow(Flow flow) {
    m_flow = flow;
  }

  @Column(name = "run_all_outputs")
  public boolean getRunAllOutputs() {
    return m_runAllOutputs;
  }

  public void setRunAllOutputs(boolean runAllOutputs) {
    m_runAllOutputs = runAllOutputs;
  }

  @Column(name = "trigger_type")
  @Enumerated(EnumType.STRING)
  public TriggerType getTriggerType() {
    return m_triggerType;
  }

  public void setTriggerType(TriggerType triggerType) {
    m_triggerType = triggerType;
  }

  /**
   * Inverse side owned by FlowRunSpecOutputStep through its flowRunSpec property, so adding to
   * this list alone stores nothing.
   */
  @OneToMany(mappedBy = "flowRunSpec", fetch=FetchType.EAGER)
  public List<FlowRunSpecOutputStep> getOutputSteps() {
    return m_outputSteps;
  }

  public void setOutputSteps(List<FlowRunSpecOutputStep> outputSteps) {
    m_outputSteps = outputSteps;
  }

  @Column(name = "site_id")
  public int getSiteId() {
    return m_siteId;
  }

  public void setSiteId(int siteId) {
    m_siteId = siteId;
  }

  /**
   * Throws NullPointerException when no luid is set; setLuid throws IllegalArgumentException for
   * text that is not a UUID.
   */
  @Transient
  public String getLuid() {
    return getLuidUUID().toString();
  }

  @Transient
  public void setLuid(String luid) {
    setLuidUUID(UUID.fromString(luid));
  }

  /**
   * Private but still mapped, since Hibernate reads annotated getters; pg-uuid stores the value in
   * a PostgreSQL uuid column.
   */
  @Type( type="pg-uuid" )
  @Column(name = "luid")
  private UUID getLuidUUID() {
    return m_luid;
  }

  public void setLuidUUID(UUID luid) {
    this.m_luid = luid;
  }

  @Column(name = "is_incremental")
  public Boolean getIsIncremental() {
    return m_isIncremental;
  }

  public void setIsIncremental(Boolean isIncremental) {
    m_isIncremental = isIncremental;
  }
}
